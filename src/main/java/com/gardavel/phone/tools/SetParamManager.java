/*
 * Holds the preference keys, default values and code numbers for the device settings, builds one
 * JSON text from all stored settings, and maps local route modes to AMap path-planning strategies.
 * Values are read through ConfigurationData with each key's default, so a setting that was never
 * saved still appears in the JSON with its default. Switch keys store SWITCH_OPEN (2) or
 * SWITCH_CLOSE (1), while several other keys default to the SWITCH_CIRCLE_TYPE numbers.
 * getInstance hands out one shared object, which holds no state.
 */
package com.gardavel.phone.tools;

import android.content.Context;

import com.amap.api.navi.enums.PathPlanningStrategy;

import org.json.JSONObject;

public class SetParamManager {
	private static SetParamManager instance;
	
	//开关
	public static final String SWITCH_LEFT_CIRCLE = "sw_left_circle";
	public static final String SWITCH_RPM_INSTANTFUEL = "sw_rpm_lpk";
	public static final String SWITCH_ROAD_CONDITION = "sw_roadcond";
	public static final String SWITCH_POWER = "sw_power";

	//顶部WIFI连接限制
	public static final String WIFI_CONN_COUNT = "wifi_conn_count";
	//顶部WIFI名称
	public static final String WIFI_NAME = "wifi_name";
	//顶部WIFI密码
	public static final String WIFI_PWD = "wifi_pwd";
	/**
	 * getSetJson uses this as the password when wifi_pwd was never saved.
	 */
	public static final String DEFAULT_WIFI_PWD = "123456789";
	//顶部FM发送频率
	public static final String FM_SNED_FREQ = "fm_senfreq";
	//右圆盘显示开关
	public static final String SWITCH_RIGHT_CIRCLE = "sw_right_circle";
	//底部是否显示限速标志和限速值
	public static final String SWITCH_LIMIT_SPEED = "sw_limit_speed";
	//中部是否显示时间
	public static final String SWITCH_MIDDLE_TIME = "sw_middle_time";
	//中部是否显示指南针
	public static final String SWITCH_MIDDLE_COMPASS = "sw_middle_compass";

	//语音唤醒开关
	public static final String WAKE_VOICE_TYPE = "weekVoice";
	
	
	//是否显示主界面车速。默认为2打开
	 public static final  String SWITCH_SPEED = "sw_speed";
	//是否显示主界面地图小方块。默认为2打开
	 public static final String SWITCH_TRAFFICSTATUSBAR = "sw_roadMapThumbnail";
	//是否显示车道线信息。默认为2打开
	 public static final String SWITCH_LANEINFO = "sw_lane";
	//是否显示路口距离信息。默认为2打开
	 public static final String SWITCH_CROSSCOUNTDOWN = "sw_crosscountdown";
	 //昼夜亮度默认为3
	 public static final String LIGHTNESS_LEVEL="hudDisplayBrightness";
	 //提示音音量,扬声器提示音，默认为5点
	 public static final String SOUND_ELSE_LEVEL="hudVoice";
	 //音乐音量，默认为5点
	 public static final String SOUND_MUSIC_LEVEL="musicVioce";
	 //蓝牙通话音量
	 public static final String SOUND_BLUETOOTH_LEVEL="bluetoothVoice";
		 //默认hud显示界面亮度等级
	 public static final int DEFAULT_LIGHTNESS_LEVEL = 3;
	 //默认扬声器提示音音量等级
	 public static final int DEFAULT_SOUND_ELSE_LEVEL = 5;
	 //默认音乐音量等级
	 public static final int DEFAULT_SOUND_MUSIC_LEVEL = 5;
	 //默认蓝牙通话音量等级
	 public static final int DEFAULT_SOUND_BLUETOOTH_LEVEL = 5;

	/**
	 * This is read as a float, so getSetJson writes it with a decimal point, for example 100.0.
	 */
	public static final float DEFAULT_FM_SENDFREQ = 100.0f;
	public static final int DEFAULT_WIFI_CONN_COUNT = 5;

    /**
     * Route modes run from 0 to 5; getAMapNaviMode gives its own strategy only to modes 1, 2 and
     * 3.
     */
    public static final int ROUTE_PLAN_MOD_RECOMMEND = 0;// 推荐模式

	//导航模式定义
	public static final int ROUTE_PLAN_MOD_MIN_DIST = 1;// 距离短优先模式
	public static final int ROUTE_PLAN_MOD_MIN_TIME = 2;// 时间短优先模式
	public static final int ROUTE_PLAN_MOD_MIN_TOLL = 3;// 费用少优先模式
	public static final int ROUTE_PLAN_MOD_AVOID_TAFFICJAM = 4;// 避开拥堵
	public static final int ROUTE_PLAN_MOD_AVOIDHIGHWAY = 5;// 避开高速
	
	/**
	 * These are the on/off values stored under the switch keys: 2 means open and 1 means closed.
	 */
	public static final int SWITCH_OPEN=2;
	public static final int SWITCH_CLOSE=1;
	
	public static final int SWITCH_CIRCLE_TYPE_BALK = 0;//路障和警察
	public static final int SWITCH_CIRCLE_TYPE_ZS = 1;//只显示超速
	public static final int SWITCH_CIRCLE_TYPE_PJYH = 2;//路障和警察和拥挤
	public static final int SWITCH_CIRCLE_TYPE_SSYH = 3;//精确所有的
	/**
	 * This equals ROUTE_PLAN_MOD_RECOMMEND, so the default mode maps to
	 * PathPlanningStrategy.DRIVING_DEFAULT.
	 */
	public static final int DEFAULT_NVA_MODE = 0;//默认为推荐

	private SetParamManager(){
	}

	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static SetParamManager getInstance(){
		if(instance == null){
			instance = new SetParamManager();
		}
		return instance;
	}
	
	/**
	 * 将存储在本地的设置参数封装成json字符串，传入到hud上
	 * @return
	 */
	public String getSetJson(Context context){
		// With nothing saved, the output starts
		// {"sw_power":0,"sw_roadcond":2,"wifi_conn_count":5,... String values are quoted as JSON
		// strings, so a quote or backslash in a Wi-Fi name or password is escaped.
		StringBuffer strBuff = new StringBuffer();
		// Each entry is written as "key":value followed by a comma. The last entry, the Bluetooth
		// level, has no comma, so an entry added at the end needs a comma after the one before it.
		strBuff.append("{");
		strBuff.append("\"").append(SetParamManager.SWITCH_POWER).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SWITCH_POWER,SWITCH_CIRCLE_TYPE_BALK)).append(",");
		strBuff.append("\"").append(SetParamManager.SWITCH_ROAD_CONDITION).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SWITCH_ROAD_CONDITION,SWITCH_CIRCLE_TYPE_PJYH)).append(",");
		strBuff.append("\"").append(SetParamManager.WIFI_CONN_COUNT).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.WIFI_CONN_COUNT,SetParamManager.DEFAULT_WIFI_CONN_COUNT)).append(",");
		// Only the two Wi-Fi strings go through JSONObject.quote; every other value is a number
		// written without quotes.
		strBuff.append("\"").append(SetParamManager.WIFI_NAME).append("\":").append(JSONObject.quote(ConfigurationData.readSpDataString(context, SetParamManager.WIFI_NAME,""))).append(",");
		strBuff.append("\"").append(SetParamManager.WIFI_PWD).append("\":").append(JSONObject.quote(ConfigurationData.readSpDataString(context, SetParamManager.WIFI_PWD,SetParamManager.DEFAULT_WIFI_PWD))).append(",");
		// This value is read with readSpDataFloat, so the key must hold a float; an int stored
		// under it would make the read throw ClassCastException.
		strBuff.append("\"").append(SetParamManager.FM_SNED_FREQ).append("\":").append(ConfigurationData.readSpDataFloat(context, SetParamManager.FM_SNED_FREQ,SetParamManager.DEFAULT_FM_SENDFREQ)).append(",");
		strBuff.append("\"").append(SetParamManager.SWITCH_RPM_INSTANTFUEL).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SWITCH_RPM_INSTANTFUEL,SWITCH_CIRCLE_TYPE_PJYH)).append(",");
		// Unlike the other switches here, the left circle defaults to SWITCH_CLOSE (1), and the
		// right circle below defaults to 3.
		strBuff.append("\"").append(SetParamManager.SWITCH_LEFT_CIRCLE).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SWITCH_LEFT_CIRCLE,SWITCH_CLOSE)).append(",");
		strBuff.append("\"").append(SetParamManager.SWITCH_RIGHT_CIRCLE).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SWITCH_RIGHT_CIRCLE,SWITCH_CIRCLE_TYPE_SSYH)).append(",");
		strBuff.append("\"").append(SetParamManager.SWITCH_LIMIT_SPEED).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SWITCH_LIMIT_SPEED,SWITCH_CIRCLE_TYPE_PJYH)).append(",");
		strBuff.append("\"").append(SetParamManager.SWITCH_MIDDLE_TIME).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SWITCH_MIDDLE_TIME,SWITCH_CIRCLE_TYPE_PJYH)).append(",");
		strBuff.append("\"").append(SetParamManager.SWITCH_MIDDLE_COMPASS).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SWITCH_MIDDLE_COMPASS,SetParamManager.SWITCH_CIRCLE_TYPE_PJYH)).append(",");
		// The wake-voice entry defaults to SWITCH_CIRCLE_TYPE_BALK, which is 0.
		strBuff.append("\"").append(SetParamManager.WAKE_VOICE_TYPE).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.WAKE_VOICE_TYPE,SWITCH_CIRCLE_TYPE_BALK)).append(",");
		
		strBuff.append("\"").append(SetParamManager.SWITCH_SPEED).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SWITCH_SPEED,SWITCH_CIRCLE_TYPE_PJYH)).append(",");
		// These three display switches default to SWITCH_OPEN (2), so an unsaved sw_lane appears
		// as "sw_lane":2.
		strBuff.append("\"").append(SetParamManager.SWITCH_TRAFFICSTATUSBAR).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SWITCH_TRAFFICSTATUSBAR,SWITCH_OPEN)).append(",");
		strBuff.append("\"").append(SetParamManager.SWITCH_LANEINFO).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SWITCH_LANEINFO,SWITCH_OPEN)).append(",");
		strBuff.append("\"").append(SetParamManager.SWITCH_CROSSCOUNTDOWN).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SWITCH_CROSSCOUNTDOWN,SWITCH_OPEN)).append(",");
		strBuff.append("\"").append(SetParamManager.LIGHTNESS_LEVEL).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.LIGHTNESS_LEVEL,SetParamManager.DEFAULT_LIGHTNESS_LEVEL)).append(",");
		// The three sound levels are the ones SoundActivity saves, and each defaults to 5.
		strBuff.append("\"").append(SetParamManager.SOUND_ELSE_LEVEL).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SOUND_ELSE_LEVEL,SetParamManager.DEFAULT_SOUND_ELSE_LEVEL)).append(",");
		strBuff.append("\"").append(SetParamManager.SOUND_MUSIC_LEVEL).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SOUND_MUSIC_LEVEL,SetParamManager.DEFAULT_SOUND_MUSIC_LEVEL)).append(",");
		strBuff.append("\"").append(SetParamManager.SOUND_BLUETOOTH_LEVEL).append("\":").append(ConfigurationData.readSpDataInt(context, SetParamManager.SOUND_BLUETOOTH_LEVEL,SetParamManager.DEFAULT_SOUND_BLUETOOTH_LEVEL));
		strBuff.append("}");
		// Each call builds a new String from the values stored at that moment.
		return strBuff.toString();
	}
	
	/**
	 * 将本地导航模式转换为amap的路径规划策略
	 * @return amap定义的导航模式
	 */
	public static int getAMapNaviMode(int naviMode){
		int mode;
		// For example, naviMode 3 gives DRIVING_SAVE_MONEY, while 4 (avoid jams), 5 (avoid
		// highways) and any unknown number have no case of their own and fall to DRIVING_DEFAULT.
		switch (naviMode) {
		case SetParamManager.ROUTE_PLAN_MOD_MIN_DIST:
			mode = PathPlanningStrategy.DRIVING_SHORT_DISTANCE;
			break;
		case SetParamManager.ROUTE_PLAN_MOD_MIN_TIME:
			mode = PathPlanningStrategy.DRIVING_FASTEST_TIME;
			break;
		case SetParamManager.ROUTE_PLAN_MOD_MIN_TOLL:
			mode = PathPlanningStrategy.DRIVING_SAVE_MONEY;
			break;
		case SetParamManager.ROUTE_PLAN_MOD_RECOMMEND:
		default:
			mode = PathPlanningStrategy.DRIVING_DEFAULT;
			break;
		}
		return mode;
	}
}
