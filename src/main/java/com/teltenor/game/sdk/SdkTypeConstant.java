/*
 * Holds a flat table of named int codes as public static final fields, with no methods and no
 * state. Each field is a compile-time constant, so a class that reads one gets the number copied
 * in when that class is compiled, and a changed value only reaches it after it is rebuilt too.
 */
package com.teltenor.game.sdk;

/**
 * Only constants are declared here and the default constructor is kept, so the class can be
 * instantiated, though an instance holds nothing.
 */
public class SdkTypeConstant {
	/**
	 * The codes 0 and 1 stand apart from all the others, which lie between 1001 and 1090.
	 */
	public final static int SdkType_Self = 0;


	public final static int SdkType_gcself = 1;
	/**
	 * From here on every code is distinct, so a value alone picks out one constant; 1009 to 1015
	 * and 1018 to 1019 are left unassigned.
	 */
	public final static int SdkType_UC = 1001;//UC
	public final static int SdkType_Nd91 = 1002;//91 
	public final static int SdkType_MM = 1003;//mm
	public final static int SdkType_MI = 1004;//小米
	public final static int SdkType_360 = 1005;//360
	public final static int SdkType_DL = 1006;
	public final static int SdkType_DGC = 1007;
	public final static int SdkType_LW = 1008;
	public final static int SdkType_AnZhi = 1016;//安智
	public final static int SdkType_3K = 1017;//3K
	public final static int SdkType_BaoRuan = 1020;
	public final static int SdkType_CW = 1021;//CW
	public final static int SdkType_NDuo = 1022;
	public final static int SdkType_Drararo = 1023;
	public final static int SdkType_Skymobi = 1024;
	public final static int SdkType_DJ = 1025;
	public final static int SdkType_Yeahyoo = 1026;
	public final static int SdkType_MI2 = 1027;
	public final static int SdkType_MM2 = 1028;
	public final static int SdkType_GFan = 1029;
	public final static int SdkType_Kugou = 1030;//酷狗
	public final static int SdkType_DJ2 = 1031;
	public final static int SdkType_Chw = 1032;
	public final static int SdkType_91zs = 1033;//91助手
	public final static int SdkType_UC2 = 1034;
	public final static int SdkType_dl2 = 1035;
	
	public final static int SdkType_gcqh = 1036;
	public final static int SdkType_gcmi = 1037;
	public final static int SdkType_gcwdj = 1038;
	public final static int SdkType_gcdl = 1039;
	public final static int SdkType_gcoppo = 1040;
	public final static int SdkType_gcaz = 1041;
	public final static int SdkType_gcuc = 1042;
	public final static int SdkType_Yxd = 1043;
	public final static int SdkType_gcdk = 1044;
	public final static int SdkType_amigo = 1045;
	public final static int SdkType_lenovo = 1046;//联想
	public final static int SdkType_yaya = 1047;
	public final static int SdkType_3g = 1048;//3g
	/**
	 * 1049 and 1051 are declared further down, after 1056, so the order of declaration is not
	 * numeric order; check a new number against the values, not against the position in the list.
	 */
	public final static int SdkType_360s = 1050;
	public final static int SdkType_yx = 1052;
	public final static int SdkType_cy = 1053;
	public final static int SdkType_ppw = 1054;
	public final static int SdkType_js = 1055;
	public final static int SdkType_js2 = 1056;
	public final static int SdkType_yyuc = 1049;
	public final static int SdkType_fhw = 1051;
	public final static int SdkType_wn = 1057;
	public final static int SdkType_rg = 1058;
	public final static int SdkType_gc91zs = 1059;
	public final static int SdkType_lwzd = 1060;
	public final static int SdkType_kbkw = 1061;
	public final static int SdkType_91dj = 1062;
	public final static int SdkType_37wan = 1063;//37wan
	public final static int SdkType_cooguonew = 1064;
	public final static int SdkType_huawei = 1065;//华为
	public final static int SdkType_gome = 1066;//国美
	public final static int SdkType_35i = 1067;
	public final static int SdkType_jl = 1068;//金立
	public final static int SdkType_zd = 1069;
	public final static int SdkType_5Gwan = 1070;//5G玩
	public final static int SdkType_mz = 1071;//魅族
	public final static int SdkType_sm = 1072;
	public final static int SdkType_soyou = 1073;
	public final static int SdkType_leyou = 1074;
	public final static int SdkType_yunyu = 1075;
	public final static int SdkType_xy = 1076;
	public final static int SdkType_LWyyw = 1077;
	public final static int SdkType_vivo = 1078;//vivo
	public final static int SdkType_huanliu = 1079;
	public final static int SdkType_soha = 1080;
	public final static int SdkType_mp = 1081;
	public final static int SdkType_anfen = 1082;
	public final static int SdkType_dysw = 1083;
	public final static int SdkType_tencent = 1084;//应用宝
	public final static int SdkType_kd = 1085;
	public final static int SdkType_oppo = 1086;//oppo
	
	/**
	 * 1087 to 1089 are unassigned, which makes 1090 the highest code in the table.
	 */
	public final static int SdkType_CnMobi = 1090;
	
	
	
	
}
