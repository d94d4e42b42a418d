package com.gardavel.multidownload.aidl;

parcelable FileResultEntity;
