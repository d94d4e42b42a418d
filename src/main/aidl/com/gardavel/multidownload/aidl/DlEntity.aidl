package com.gardavel.multidownload.aidl;

parcelable DlEntity;
