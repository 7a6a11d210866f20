/*
 * Collects the constants the rest of the program shares: server endpoint URLs, string keys for
 * values handed between components, and integer codes for commands, results, async tasks and
 * screens. The URLs are joined from a few base addresses when the class loads. The integer codes
 * are grouped by feature, and a result code is usually its request code with one more digit
 * appended, so request 1003 is answered by 10031 to 10034. Four statics are not final, so any
 * class may reassign them at runtime. The only method is native, so its body comes from a native
 * library rather than from Java.
 */
package com.dradetor.mobile.register.common.libary;

/**
 * Every member is static and no constructor is declared, so the class is only read through its
 * fields and the single native method.
 */
public class CommandPool {

	/**
	 * Declared native, so the JVM binds it through JNI to a function in a loaded native library. A
	 * call made before that library is loaded throws UnsatisfiedLinkError rather than returning
	 * null.
	 */
	public static native String password();
	
	
	/**
	 * Both host addresses end with a slash, so paths are appended to them without one. Dropping
	 * the slash would fuse the last path segment with the endpoint name.
	 */
	public static final String hostAddress = "https://backend.example/ty/";
	public static final String hostCommonAddress = "https://backend.example/common/";
	
	/**
	 * Has no trailing slash, so every endpoint built from it begins with "/". Each result is a
	 * compile-time constant, which javac copies into the classes that use it, so changing the host
	 * means recompiling those callers too.
	 */
	public static final String baseUrl = "https://api.example:8899";
	
	//! 詢問
	public static final String askDataUrlString = baseUrl + "/DBHServer/ask";
	/**
	 * Shares the "/DBHServer" prefix with the ask, SMS and token-register endpoints. Only the last
	 * segment tells them apart.
	 */
	public static final String getDataUrlString = baseUrl + "/DBHServer/getData";
	/**
	 * Resolves to hostCommonAddress followed by "checkupInformation", with no slash added here, so
	 * it depends on the trailing slash of hostCommonAddress.
	 */
	public static final String checkupInformationString = hostCommonAddress + "checkupInformation";
	public static final String threeHyperString = hostCommonAddress + "3hyper";
	//! 公車
	public static final String busUrlString = baseUrl + "/traffic/getLive/AFTY";
	/**
	 * A format template with one %s placeholder. For example, String.format(roadUrlString, "12")
	 * yields baseUrl + "/traffic/getRoad/12". Used as a plain string, it keeps the literal "%s".
	 */
	public static final String roadUrlString = baseUrl + "/traffic/getRoad/%s";
	//! TOKEN data 
	public static final String userid = "demoUser";
	/**
	 * Points at "/register" directly under baseUrl. That is a different path from postUserToken,
	 * which sits under "/DBHServer/register".
	 */
	public static final String tokenUrl = baseUrl + "/register";
	//! fhc
	public static final String fhcAskUrl = baseUrl + "/fromAPP";
	/**
	 * Holds the same text as the last path segment of busUrlString and azureURL. Those two are
	 * separate literals and are not built from fhcID, so editing fhcID leaves them unchanged.
	 */
	public static final String fhcID = "AFTY";
	// SMS
	public static final String smsUrlString = baseUrl + "/DBHServer/sendSMSToUser";
	
	/**
	 * Ends in "/register" like tokenUrl but sits under the "/DBHServer" prefix, so the two resolve
	 * to different server paths.
	 */
	public static final String postUserToken = baseUrl + "/DBHServer/register";

	/**
	 * Built on its own host and not on baseUrl, so changing baseUrl leaves it unchanged. It has no
	 * trailing slash.
	 */
	public static final String azureURL = "https://files.example/team/AFTY";
	
	//time
	public static final int keepAliveSecondCountdown = 3;

	//! Intent.Flag
	public static final String intenType = "Intent.Flag";
	
	/**
	 * From here on, the String constants are key names. Their text matters only in that each must
	 * differ from any other key stored in the same container. A container holds one value per key,
	 * so two constants with equal text would overwrite each other.
	 */
	public static final String newClinicHourList = "new Clinic Hour list";
	/**
	 * Not final, unlike its neighbours, so any class can reassign the key at runtime. Its value is
	 * therefore not a compile-time constant and is read from this class on each access.
	 */
	public static String newRegisterList = "new Register List";
	public static String newRegisterDeptList = "all dept List of register";
	public static final String newClinicHourDeptList = "new Clinic Hour Dept list";
	public static final String newClinicHourRestList = "new Clinic Hour Rest list";
	public static final String newRegisterClinicHourList = "new Register Clinic Hour List";
	/**
	 * The year, month and day keys are separate, so a date passed this way travels as three values
	 * that readers must fetch under three keys.
	 */
	public static final String newRegisterClinicHourList_Year = "new Register Clinic Hour List Year";
	public static final String newRegisterClinicHourList_Month = "new Register Clinic Hour List Month";
	public static final String newRegisterClinicHourList_Day = "new Register Clinic Hour List Day";
	/**
	 * Differs from newRegisterClinicHourList_MaxDate in both case and text ("List maxDate" versus
	 * "Max Date"). The two are distinct keys, and a value stored under one is not found under the
	 * other.
	 */
	public static final String newRegisterClinicHourList_maxDate = "new Register Clinic Hour List maxDate";
	public static final String newRegisterClinicHourList_MaxDate = "new Register Clinic Hour Max Date";
	public static final String newRegisterClinicHourList_DoctorList = "new Register Clinic Hour DoctorList";
	public static final String infoType = "Get Info type";
	public static final String infotringForDetail = "Target Info String";
	public static final String newInfoList = "new Info list";
	public static final String newNewsList = "new News list";
	public static final String firstShowIndex = "First show ad index";
	public static final String onLinebookingReaderParams = "On Line query paramemter";
	public static final String onLinebookingReaderResult = "On Line booking result";
	public static final String onLineBookingInputParaValue = "Online booking input Para Value";
	public static final String onLineBookingURL = "Online booking UrlString";
	public static final String onLineBookingParaValue = "Online booking Para Value";
	public static final String onLineBookingRemindParaValue = "Online booking para remind Para";
	public static final String onLineBookingResult = "OnLine booking result";
	public static final String onLineBookingStep1Result = "OnLine booking step1 result";
	public static final String onLineBookingReaderCancelID = "On line booking cancal id";
	public static final String onLineBookingReaderCancelResult = "On line booking cancal result";
	public static final String normalTime = "Normal AD show Time";
	/**
	 * Despite the name, only the key text is held here. Whatever is stored under it is decided by
	 * the code that writes it.
	 */
	public static final String percentArray = "show ad percent array list"; 
	public static final String allADItem = "all ad item";
	public static final String deptIndex = "Dept List Group by Index";
	public static final String newStringForDetail = "Target News String";
	public static final String newsType = "Get News type";
	public static final String returnNewsType = "Return news type";
	
	public static final String pageIndex = "Page Index";
	public static final String classRoomList = "new classroom list";
	public static final String classRoomRegisterPara = "Classroom register user input data";
	public static final String classRoomRegisterUrl = "Classroom register url string";
	public static final String classRoomRegisterResult = "Classroom register result";
	/**
	 * The text "type" is short and generic. Another key with the same text in the same container
	 * would overwrite this one.
	 */
	public static final String departSelectType = "type";
	public static final String tamList = "New team list Group by dept";
	
	// 藥品
	public static final String drugsIndex = "drugs index";
	/**
	 * The drug keys differ from one another only by text, so renaming one of them requires
	 * changing the writer and the reader together.
	 */
	public static final String drugsResult = "new drugs list";
	public static final String drugsListBack = "Drugs lis Back";
	public static final String drugsPara = "drugs para";
	
	public static final String qaNowIndex = "Index of qa detail";
	public static final String qaList = "all QAList";
	public static final String qaReplyList = "all QA reply List";
	public static final String questionBack = "a answer after post ask";
	public static final String questionList = "a list of user ask";
	
	public static final String babyPictureIndex = "baby picture index";
	public static final String babyPictureList = "new baby picture list";
	public static final String babyPictureTotalPage = "Total page of baby picture";
	public static final String babyPictureYearMonthIndex = "new year and month of baby picture";
	
	// 提醒通知
	public static final String remindNotificationIDString = "notification id";
	public static final String remindNotificationString = "notification content";
	/**
	 * The notification id, content and time travel under three separate keys. A reader needs all
	 * three to rebuild one reminder.
	 */
	public static final String remindNotificationTimeString = "tigger time";
	
	
	/**
	 * Serves as the stem for GetQA_Finish (51031) and GetQA_NextPage (51034), which append a digit
	 * to 5103.
	 */
	public static final int GetQA = 5103;

	
	//! StartService Command List
	public static final int stopService = 1001;
	/**
	 * The command codes in this block run consecutively from 1001. The isGet* members later in the
	 * class take these numbers as stems for their result codes.
	 */
	public static final int keepAlive = 1002;
	
	/**
	 * The stem for its result codes: 1003 becomes 10031 (_Yes), 10032 (_No), 10033 (_Finsh) and
	 * 10034 (_Finsh_NoData).
	 */
	public static final int isGetRegisterListData = 1003;
	public static final int isGetClinicHourListData = 1004;
	public static final int isNetworkOn = 1005;
	/**
	 * Sits next to isNetworkOn (1005) at 1006. It is a separate code of its own and not a result
	 * code derived from 1005.
	 */
	public static final int isNetowrkOnReturn = 1006;
	public static final int isGetClinicHourRestListData = 1007;
	
	public static final int isGetNewsList = 1008;
	public static final int GetClassroomList = 1009;
	public static final int GetBabyPictureList = 1010;
	
	// 取得預約清單的 call back
	public static final int isGetGetRegisterClinicList = 1011;
	// 預約 step1 的回傳
	public static final int isGetStartOnlineBookingStep1 = 1012;
	// 預約 step2 的回傳
	public static final int isGetStartOnlineBookingStep2 = 1013;
	// On Line 預約 reader 的回傳
	public static final int isGetStartOnlineBookingReader = 1014;
	// On Line 預約 cancal 的回傳
	public static final int isGetStartOnlineBookingCancal = 1015;
	// 開始回傳 drugs reader
	public static final int isGetStartDurgsReader = 1016;
	// info list
	public static final int isGetInfoList = 1017;
	// drugs list
	public static final int isGetDrugsList = 1018;	
	/**
	 * Inspection list (1019) and team list (1020) continue the command sequence. Their results
	 * appear further down as 10191… and 10201….
	 */
	public static final int isGetInspectionList = 1019;
	public static final int isGetTeamList = 1020;
	// 遠距離登出
	public static final int onlineBookingLogout = 1021;
	// 預約 step1 取得 video code
	public static final int isGetStartOnlineBookingStep1_GetVideoCode = 1022;
	// 取得遠距離裡的 video code
	public static final int isGetStartOnlineBookingReader_GetVideoCode = 1023;
	
	// service 停止 或是重開
	public static final int SericeStopAndRestart = 1902;
	
	//! 遠距離登出的 input data
	public static final int OnLineBookingUserInfoDataInputData = 1901; 
	
	
	//! Reutrn from UI register view
	public static final int isGetRegisterListData_Yes = 10031;
	/**
	 * Formed as stem 1003 plus the digit 2, in line with the _Yes/_No/_Finish pattern used for
	 * each list.
	 */
	public static final int isGetRegisterListData_No = 10032;
	public static final int isGetRegisterListData_Finsh = 10033;
	/**
	 * The fourth suffix, 4, is used only for the register list in this block and separates a
	 * finished load that returned no rows.
	 */
	public static final int isGetRegisterListData_Finsh_NoData = 10034;
	
	public static final int isGetClinicHourListDataReturn_Yes = 10041;
	public static final int isGetClinicHourListDataReturn_No = 10042;
	public static final int isGetClinicHourListDataReturn_Finsh = 10043;

	public static final int isGetClinicHourRestListDataReturn_Yes = 10071;
	public static final int isGetClinicHourRestListDataReturn_No = 10072;
	public static final int isGetClinicHourRestListDataReturn_Finsh = 10073;
	
	public static final int isGetNewsList_Yes = 10081;
	public static final int isGetNewsList_No = 10082;
	public static final int isGetNewsList_Finish = 10083;
	/**
	 * Failure codes nest one level deeper. _No is 10082, and its network and unknown failures
	 * append 1 and 2 to give 100821 and 100822. The classroom, baby-picture, info and drug lists
	 * follow the same pattern.
	 */
	public static final int isGetNewsList_Fail_NetworkError = 100821;
	public static final int isGetNewsList_Fail_unknow = 100822;
	
	public static final int isGetClassroomList_Yes = 10091;
	public static final int isGetClassroomList_No = 10092;
	public static final int isGetClassroomList_Finish = 10093;
	public static final int isGetClassroomList_Fail_NetworkError = 100921;
	public static final int isGetClassroomList_Fail_unknow = 100922;
	/**
	 * The classroom registration outcomes continue the classroom stem with suffixes 4 and 5
	 * (10094, 10095), so they sit in the same 1009x family as the list results.
	 */
	public static final int isGetClassroomListRegister_Error = 10094;
	public static final int isGetClassroomListRegister_Finish = 10095;

	public static final int isGetBabyPictureList_Yes = 10101;
	public static final int isGetBabyPictureList_No = 10102;
	public static final int isGetBabyPictureList_Finish = 10103;
	public static final int isGetBabyPictureList_Fail_NetworkError = 101021;
	public static final int isGetBabyPictureList_Fail_unknow = 101022;
	
	public static final int isGetRegisterClinicList_Yes = 10111;
	public static final int isGetRegisterClinicList_No = 10112;
	public static final int isGetRegisterClinicList_Finish = 10113;
	/**
	 * The clinic-list results use suffixes 1 to 5 under stem 1011. _False and _UnKnow are separate
	 * outcomes, not failure codes nested under _No.
	 */
	public static final int isGetRegisterClinicList_False = 10114;
	public static final int isGetRegisterClinicList_UnKnow = 10115;
	
	
	public static final int isGetStartOnlineBookingStep1_Error = 10121;
	public static final int isGetStartOnlineBookingStep1_Finish = 10122;
	public static final int isGetStartOnlineBookingStep1_Finish_WithPara = 10123;
	/**
	 * Step 1 of online booking answers with stem 1012 and suffixes 1 to 4. The wrong-date case has
	 * its own code, apart from the generic error 10121.
	 */
	public static final int isGetStartOnlineBookingStep1_Error_WrongDate = 10124;
	
	public static final int isGetStartOnlineBookingStep2_Error = 10131;
	public static final int isGetStartOnlineBookingStep2_Finish = 10132;
	public static final int isGetStartOnlineBookingStep2_Error_Timeout = 10133;
	public static final int isGetStartOnlineBookingStep2_Error_false = 10134;
	/**
	 * The new-user and create-user outcomes share stem 1013 with step 2's errors, so a handler for
	 * step 2 must tell all six values apart.
	 */
	public static final int isGetStartOnlineBookingStep2_GetNewUser = 10135;
	public static final int isGetStartOnlineBookingStep2_GetCreateUser = 10136;
	
	// 遠距離
	public static final int isGetStartOnlineBookingReader_Error = 10141;
	public static final int isGetStartOnlineBookingReader_Finish = 10142;
	/**
	 * The reader's init and step-1 outcomes are flattened into stem 1014 as suffixes 3 to 7, not
	 * nested one level deeper.
	 */
	public static final int isGetStartOnlineBookingReader_init_Finish = 10143;
	public static final int isGetStartOnlineBookingReader_init_Error = 10144;
	public static final int isGetStartOnLineBookingReader_NoRecorder = 10145;
	public static final int isGetStartOnlineBookingReader_step1_Finish = 10146;
	public static final int isGetStartOnlineBookingReader_step1_Error = 10147;
	
	public static final int isGetStartOnlineBookingCancal_Error = 10151;
	public static final int isGetStartOnlineBookingCancal_Finish = 10152;
	public static final int isGetStartOnlineBookingCancal_InternalError = 10153;
	/**
	 * Cancellation outcomes use stem 1015. Suffix 4 separates the "again" case from both the error
	 * (1) and the internal error (3).
	 */
	public static final int isGetStartOnlineBookingCancal_Again = 10154;
	
	/**
	 * Holds 9901, the same value as Resule_Finish. Where both are passed through one channel, the
	 * number alone cannot tell them apart. The _Yes/_No/ADisReady codes append 1 to 3 to form
	 * 99011 to 99013.
	 */
	public static final int isADReady = 9901;
	public static final int isADReady_Yes = 99011;
	public static final int isADReady_No = 99012;
	public static final int ADisReady = 99013;
	
	/**
	 * Holds 9902, the same value as Resule_Reload.
	 */
	public static final int ChangeNextAD = 9902;	
	
	public static final int isGetStartDurgsReader_Error = 10161;
	public static final int isGetStartDurgsReader_Finish = 10162;
	public static final int isGetStartDurgsReader_GetNextPage = 10163;
	/**
	 * The drug reader outcomes use stem 1016. The "no record" outcome has its own code, 10164.
	 */
	public static final int isGetStartDurgsReader_NoRecorder = 10164;
	
	
	public static final int isGetInfoList_Yes = 10171;
	public static final int isGetInfoList_No = 10172;
	public static final int isGetInfoList_Finish = 10173;
	public static final int isGetInfoList_Fail_NetworkError = 101721;
	public static final int isGetInfoList_Fail_unknow = 101722;
	
	public static final int isGetDrugsList_Yes = 10181;
	public static final int isGetDrugsList_No = 10182;
	public static final int isGetDrugsList_Finish = 10183;
	public static final int isGetDrugsList_Fail_NetworkError = 101821;
	public static final int isGetDrugsList_Fail_unknow = 101822;
	
	//! 遠距離取得 video code
	public static final int isGetStartOnlineBookingReader_GetVideoCode_finish = 10231;
	

	/**
	 * Stem 1019 with the list suffixes, and failures nested under _No (10192) as 101921 and
	 * 101922.
	 */
	public static final int isGetInspectionList_Yes = 10191;
	public static final int isGetInspectionList_No = 10192;
	public static final int isGetInspectionList_Finish = 10193;
	public static final int isGetInspectionList_Fail_NetworkError = 101921;
	public static final int isGetInspectionList_Fail_unknow = 101922;
	
	
	public static final int isGetTeamList_Yes = 10201;
	public static final int isGetTeamList_No = 10202;
	/**
	 * Uses suffix 3 under stem 1020 for a request, not a finish result as with other lists.
	 * GetTeamListBack takes suffix 4.
	 */
	public static final int GetTeamList = 10203;
	
	public static final int GetTeamListBack = 10204;
	
	/**
	 * The bus codes occupy the 7000s: two failures (7000, 7001) and then two success outcomes.
	 */
	public static final int BusRequstServerFail = 7000;
	public static final int BusRequstDataFail = 7001;
	public static final int BusGetBusStopInfoSuccess = 7002;
	public static final int BusGetBusDynamicInfoSuccess = 7003;
	
	
	/**
	 * The CRM codes occupy the 8000s. Failures take 8000 and 8001, success outcomes take 8002
	 * upward, and sign-out takes 8021 at the end.
	 */
	public static final int CRMRequstServerFail = 8000;
	public static final int CRMRequstDataFail = 8001;
	public static final int CRMSIGNOUT = 8021;
	
	//! 登入
	public static final int CRMLoginSuccess = 8002;
	public static final int CRMGetPlanSuccess = 8003;
	public static final int CRMGetArticleListSuccess = 8004;
	public static final int CRMGetArticleLoadSuccess = 8005;
	//! 檢驗
	public static final int CRMGetLabListSuccess = 8006;
	
	//! MsgList
	public static final int CRMGetMsgListSuccess = 8007;
	/**
	 * The message-list actions use 8007 for the fetch and 8009 to 8011 for delete, insert and
	 * load-more.
	 */
	public static final int CRMDeleteMsgListItemSuccess = 8009;
	public static final int CRMInsertMsgListItemSuccess = 8010;
	public static final int CRMLoadMoreMsgListItemSuccess = 8011;
	
	public static final int CRMInsertOrUpdateBSSuccess = 8012;
	//! 血糖
	public static final int CRMGetBSListSuccess = 8013;
	public static final int CRMDeleteBSListItemSuccess = 8014;
	
	//! 血壓
	public static final int CRMInsertOrUpdateBPSuccess = 8015;
	public static final int CRMGetBPListSuccess = 8016;
	public static final int CRMDeleteBPListItemSuccess = 8017;
	
	//! BMI
	public static final int CRMInsertOrUpdateBMISuccess = 8018;
	public static final int CRMGetBMIListSuccess = 8019;
	public static final int CRMDeleteBMIListItemSuccess = 8020;
	
	/**
	 * The async task ids are in the 3000s, with 3001 and 3002 declared after 3003. Only the values
	 * count, not the declaration order.
	 */
	public static final int AsyncTask_GetNewRegisterNO = 3003;
	public static final int AsyncTask_GetClinicHourTable = 3001;
	public static final int AsyncTask_GetClinicHourRestTable = 3002;
	
	public static final int AsyncTask_OnlineBooking_Step1 = 3004;
	public static final int AsyncTask_OnlineBooking_Step2 = 3005;
	public static final int AsyncTask_OnlineBookingReader = 3006;
	public static final int AsyncTask_OnlineBookingReaderCancal = 3007;
	
	/**
	 * Formed by appending 1 to the reader task id 3006, following the same suffix scheme as the
	 * result codes.
	 */
	public static final int AsyncTask_OnlineBookingReader_AfterGetDataInput = 30061;
	
	public static final int AsyncTask_OnlineBookingSetupVideoCode = 3010;
	public static final int AsyncTask_OnlineBookingReaderCancalVideoCode = 3011;
	/**
	 * The classroom and drug registration tasks take 3008 and 3009, between the booking tasks
	 * (3004 to 3007) and the video-code tasks (3010, 3011).
	 */
	public static final	int AsyncTask_ClassrommRegister = 3008;
	public static final	int AsyncTask_DurgsRegister = 3009;
	
	//! Show Alert Dialog
	public static final int ShowAlertDialog_ServerError = 9001;
	public static final int ShowAlertDialog_NetworkError = 9002;
	public static final int showAlertDialog_notGetClinicHourTable = 9003;
	public static final int showAlertDialog_notGetRegisterListTable = 9004;
	public static final int ShowAlertDialog_UnknowError = 9005;
	/**
	 * Shares the 9001 to 9007 range with the alert-dialog codes, although its text is not an alert
	 * type.
	 */
	public static final int showNoNextPage = 9006;
	
	public static final int FansClub = 9007;
	
	
	
	/**
	 * The data-fetch requests run from 4001 to 4005 and do not overlap the 1000s service command
	 * codes.
	 */
	public static final int getClinicHourListData = 4001;
	public static final int getRegisterListData = 4002;
	public static final int getClinicHourRestListData = 4003;
	public static final int getRemindListData = 4004;

	//! 取得 Register Clinic List
	public static final int getRegisterClinicList = 4005;
	
	/**
	 * Sits in the 2000s range used by the screen ids, as do GetPageIndex (2006) and SetPageIndex
	 * (2005). None of the three equals a screen id declared in this class.
	 */
	public static final int FullScreenNav = 2041;
	//! 取得目前的 activity index
	public static final int GetPageIndex = 2006;
	//! 設定目前的 activity index
	public static final int SetPageIndex = 2005;
	
	/**
	 * Stands apart from the 2000s screen ids at 1100, close to but not equal to any 1000s command
	 * code.
	 */
	public static final int HospitalID = 1100;
	public static final int HospitalRegisterMainActivityID = 2001;
	public static final int HospitalRegisterInfoActivityID = 2002;
	public static final int HospitalRegisterMainMenuActivityID = 2003;
	public static final int HospitalRegisterRegisterInfoActivityID = 2004;
	/**
	 * The only screen id outside the 2000s, at 5001.
	 */
	public static final int HospitalRegisterListActivityID = 5001;
	
	//! 看診
	public static final int HospitalRegisterBookingSelectActivityID = 2010;
	public static final int HospitalRegisterBookingClinicHourListActivityID = 2011;
	public static final int HospitalRegisterBookingClinicHourRestListActivityID = 2012;
	public static final int HospitalRegisterBookingClinicRegisterActivityID = 2013;
	public static final int HospitalRegisterBookingClinicRegisterReaderInputerActivityID = 2014;
	public static final int HospitalRegisterBookingClinicRegisterReaderActivityID = 2015;
	public static final int HospitalRegisterBookingClinicRegisterDataInputActivityID = 2016;
	
	//! remid
	public static final int HospitalRegisterRemindListActivityID = 2018;
	/**
	 * The remind setup screen (2017) has a lower id than the remind list (2018), even though it is
	 * declared after it.
	 */
	public static final int HospitalRegisterRemindSetupActivityID = 2017;
	
	//! 服務平台
	public static final int HospitalRegisterServiceListActivityID = 2020;
	
	//! Map
	public static final int HospitalRegisterMapActivityID = 2021;
	
	//! 團隊服務
	public static final int HospitalRegisterTeamServiceActivityID = 2022;
	
	/**
	 * The news screens take 2023 and 2024. Their list and detail ids are consecutive, as are the
	 * ids for info (2033/2034) and inspection (2035/2036).
	 */
	public static final int HospitalRegisterNewsServiceActivityID = 2023;
	public static final int HospitalRegisterNewsServiceDetailActivityID = 2024;
	
	//! Classroom 
	public static final int HospitalRegisterClassRoomServiceActivityID = 2025;
	public static final int HospitalRegisterClassRoomServiceRegisterActivityID = 2026;
	
	public static final int HospitalRegisterNursingHomeServiceActivityID = 2027;
	
	//! BabyPicture
	public static final int HospitalRegisterBabyPictureServiceActivityID = 2028;
	
	public static final int HospitalRegisterDrugsActivityID = 2029;
	public static final int HospitalRegisterDrugsListActivityID = 2030;
	public static final int HospitalRegisterDrugsDetailActivityID = 2031;
	
	public static final int HospitalRegisterAboutActivityID = 2032;
	
	public static final int HospitalRegisterInfoServiceActivityID = 2033;
	public static final int HospitalRegisterInfoServiceDetailActivityID = 2034;
	
	public static final int HospitalRegisterInspectionListActivityID = 2035;
	public static final int HospitalRegisterInspectionDetailActivityID = 2036;
	
	public static final int HospitalRegisterInspectionDateListActivityID = 2037;
	public static final int HospitalRegisterInspectionDetailReportActivityID = 2038;
	public static final int HospitalRegisterInspectionReportActivityID = 2039;
	
	/**
	 * The bus screen takes 2040. 2041 belongs to FullScreenNav, so the checkup screens continue
	 * from 2042.
	 */
	public static final int HospitalBusActivityID = 2040;
	
	
	public static final int HospitalRegisterCheckupListActivityID = 2042;
	public static final int HospitalRegisterCheckupDateListActivityID = 2043;
	public static final int HospitalRegisterCheckupReportActivityID = 2044;
	
	public static final int HospitalRegisterDrugsBookingReaderDataInputActivityID = 2045;
	public static final int HospitalRegisterDrugsBookingListActivityID = 2046;
	
	/**
	 * The real-name screens take 2047 and 2048, the highest screen ids here.
	 */
	public static final int HospitalRegisterRealNameActivityID = 2047;
	public static final int HospitalRegisterRealNameResultActivityID = 2048;
	
	//////////////////////////////////////////////////////////////
	////////////////問答部分///////////////////////////////////////
	//////////////////////////////////////////////////////////////
	
	public static final int qa = 5030;
	/**
	 * The QA screen codes run from 5030 to 5033. They are separate from the QA result codes in the
	 * 51000s to 54000s declared below.
	 */
	public static final int qaAddNew = 5031;
	public static final int qaDetail = 5032;
	public static final int qaReply = 5033;

	/**
	 * These two strings differ only in their last segments. Anything matched by exact string
	 * comparison on one does not match the other.
	 */
	public static final String callActivity = "com.selbenix.Hospital.Register.ArmedForceTYSD.send.to.userinterface";
	public static final String callService = "com.selbenix.Hospital.Register.ArmedForceTYSD.sned.to.service";
	/**
	 * Holds key text, not a flag value. The value stored under it comes from whoever writes it.
	 */
	public static final String firstStartup = "Is firsh start up";
	
	public static final String qaDetailUrl = "url string of QA detail";
	
	
	/**
	 * 現在還沒有取得資料
	*/
	public static final int GetQADetail = 5301;
	/**
	 * 已經取得資料了
	*/
	public static final int GetQADetail_Finish = 53011;
	/**
	 * 送出新問題
	*/
	public static final int GetQA_AddNew = 5201;
	/**
	 * 已經取得問題完成
	*/
	public static final int GetQA_AddNew_Finish = 52011;
	/**
	 * 取得的問題發生網路問題
	*/
	public static final int GetQA_AddNew_Fail_NetworkError = 52013;
	/**
	 * 發生未知的問題
	*/
	public static final int GetQA_AddNew_Fail_Unknow = 52014;
	/**
	 * 正在取得 videoCode
	*/
	public static final int GetQA_AddNew_Get_VideoCod = 52015;
	/**
	 * 要進行發問了
	*/
	public static final int GetQA_AddNew_AskQuestion = 52018;
	/**
	 * 下一頁
	 */
	public static final int GetQA_NextPage = 51034;
	/**
	 * 已經取得問題完成
	 */
	public static final int GetQA_Finish = 51031;
	/**
	 * 發生錯誤了
	 */
	public static final int GetQA_AddNew_Fail = 520112;
	
	/**
	 * 回答完成
	 */
	public static final int GetQA_Reply_Finish = 54011;
	/**
	 * QA Reply發生錯誤了
	 */
	public static final int GetQA_Reply_Fail = 540112;
	
	
	/**
	 * A plain int with no unit fixed by the code. Readers supply the unit.
	 */
	public static final int countDown = 3000;
	/**
	 * Three entries for morning, afternoon and evening, indexed 0 to 2. Declaring the array final
	 * fixes only the reference, so a write to an element is seen by every reader.
	 */
	public static final String[] timeList = {"上午","下午","晚上"};
	
	/**
	 * Ten entries for clinic rooms one to ten, so room n is at index n − 1 and index 10 is out of
	 * bounds.
	 */
	public static final String[] roomList = {"一診","二診","三診","四診","五診","六診","七診","八診","九診","十診"};
	/**
	 * Nine entries with no day name at index 0, so indices 1 to 7 run Sunday to Saturday, matching
	 * the values of java.util.Calendar.DAY_OF_WEEK (SUNDAY = 1 … SATURDAY = 7). Index 8 holds
	 * Sunday again.
	 */
	public static final String[] weekday = {"","星期日","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
	
	/**
	 * The video code and the session and referer that go with it are three separate keys, so all
	 * three must be written and read as a set.
	 */
	public static final String onLinebooking_VideoCode = "Get online booking list VideoCode";
	public static final String onLinebooking_VideoCode_Session = "Get online booking list VideoCode session";
	public static final String onLinebooking_VideoCode_Referer = "Get online booking list VideoCode Referer";
	
	
	public static final String userInfoString = "userInfoString";
	
	/**
	 * Not final, so any class can change it. It is also not a compile-time constant, so Java
	 * rejects it as a switch case label. It equals isADReady (9901) as long as it is not
	 * reassigned.
	 */
	public static int Resule_Finish = 9901;
	public static int Resule_Reload = 9902;
	
	
	/**
	 * Its text is identical to InspectionReport_ReturnData, and the same holds for the DBMessage,
	 * idNO, emhIdNo, phoneNo, timeLimited and checkCode pairs. Within one container, the checkup
	 * and inspection values under these keys overwrite each other.
	 */
	public static final String CheckupReport_ReturnData = "the data that return from sever";
	public static final String CheckupReport_DBMessage = "message from dbserver";
	public static final String CheckupReport_idNO = "id for persion";
	public static final String CheckupReport_emhIdNo = "id for patient";
	public static final String CheckupReport_phoneNo = "phone for Patient";
	public static final String CheckupReport_sex = "sex for Patient";
	public static final String CheckupReport_SMSMessage = "message from Checkup SMS";
	public static final String CheckupReport_timeLimited= "time for sms check limited";
	public static final String CheckupReport_checkCode = "code for sms check";
	public static final String CheckupReport_ldb_repdate = "ldb repdate";
	public static final String CheckupReport_ldb_emdno = "ldb emdno";
	
	/**
	 * The key text is the same as the field name.
	 */
	public static final String Cinfo = "Cinfo";
	
	
	/**
	 * 發生DB Server的Error
	*/
	public static final int GetCheckupReport_DBErrorMessage = 10000;
	/**
	 * The checkup requests take 10000 to 10004. Each result appends a digit, so the patient-id
	 * request 10001 finishes as 100011 and fails as 100012 or 100013.
	 */
	public static final int GetCheckupReport_PatientIdNo = 10001;
	public static final int GetCheckupReport_SMS = 10002;
	public static final int GetCheckupReport_DateList = 10003;
	public static final int GetCheckupReport_DetailReport = 10004;
	
	public static final int GetCheckupReport_PatientIdNo_Finish = 100011;
	public static final int GetCheckupReport_PatientIdNo_NetworkError = 100012;
	public static final int GetCheckupReport_PatientIdNo_UnknowError = 100013;
	
	public static final int GetCheckupReport_SMS_Finish = 100021;
	public static final int GetCheckupReport_SMS_NetworkError = 100022;
	public static final int GetCheckupReport_SMS_UnknowError = 100023;
	/**
	 * SMS is the only checkup step with a fourth outcome (suffix 4) beyond finish, network error
	 * and unknown error.
	 */
	public static final int GetCheckupReport_SMS_Error = 100024;
	
	public static final int GetCheckupReport_DateList_Finish = 100031;
	public static final int GetCheckupReport_DateList_NetworkError = 100032;
	public static final int GetCheckupReport_DateList_UnknowError = 100033;
	
	public static final int GetCheckupReport_DetailReport_Finish = 100041;
	public static final int GetCheckupReport_DetailReport_NetworkError = 100042;
	public static final int GetCheckupReport_DetailReport_UnknowError = 100043;
	

/////////////////////////////////////////////////////////////////////////////////////////////////////
/////////////// 檢驗報告 ////////////////////////////////////////////////////////////////////////////////	
/////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	public static final String InspectionReport_ReturnData = "the data that return from sever";
	/**
	 * Same text as CheckupReport_DBMessage, so the two keys address one slot in a shared
	 * container.
	 */
	public static final String InspectionReport_DBMessage = "message from dbserver";
	public static final String InspectionReport_ebd_WorkNo = "edb work no";
	public static final String InspectionReport_name = "name for patient";
	/**
	 * Same text as CheckupReport_idNO, and the emhIdNo and phoneNo keys below repeat the checkup
	 * texts in the same way.
	 */
	public static final String InspectionReport_idNO = "id for persion";
	public static final String InspectionReport_emhIdNo = "id for patient";
	public static final String InspectionReport_phoneNo = "phone for Patient";
	public static final String InspectionReport_SMSMessage = "message from InspectionReport SMS";
	public static final String InspectionReport_timeLimited= "time for sms check limited";
	public static final String InspectionReport_checkCode = "code for sms check";
	/**
	 * The A and B keys have distinct texts, so both can be stored in one container at once.
	 */
	public static final String InspectionReport_ReturnData_Akey = "des key a";
	public static final String InspectionReport_ReturnData_Bkey = "des key b";
	
	/**
	 * The inspection requests take 9800 to 9805, with the same suffix scheme as checkup: 9801
	 * finishes as 98011.
	 */
	public static final int GetInspectionReport_DBErrorMessage = 9800;
	public static final int GetInspectionReport_PatientIdNo = 9801;
	public static final int GetInspectionReport_SMS = 9802;
	public static final int GetInspectionReport_DateList = 9803;
	public static final int GetInspectionReport_DetailReport = 9804;
	public static final int GetInspectionReport_GetKeys = 9805;
	
	/**
	 * Formed by appending 1 to GetInspectionReport_GetKeys (9805). It is the only outcome defined
	 * for that request.
	 */
	public static final int GetInspectionReport_GetKeys_Finish = 98051;
	public static final int GetInspectionReport_PatientIdNo_Finish = 98011;
	public static final int GetInspectionReport_PatientIdNo_NetworkError = 98012;
	public static final int GetInspectionReport_PatientIdNo_UnknowError = 98013;
	
	public static final int GetInspectionReport_SMS_Finish = 98021;
	public static final int GetInspectionReport_SMS_NetworkError = 98022;
	public static final int GetInspectionReport_SMS_UnknowError = 98023;
	public static final int GetInspectionReport_SMS_Error = 98024;
	
	public static final int GetInspectionReport_DateList_Finish = 98031;
	public static final int GetInspectionReport_DateList_NetworkError = 98032;
	public static final int GetInspectionReport_DateList_UnknowError = 98033;
	
	public static final int GetInspectionReport_DetailReport_Finish = 98041;
	public static final int GetInspectionReport_DetailReport_NetworkError = 98042;
	public static final int GetInspectionReport_DetailReport_UnknowError = 98043;
	

/////////////////////////////////////////////////////////////////////////////////////////////////////
/////////////// 資訊類 /////////////////////////////////////////////////////////////////////////////	
/////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final int GetInfoDetail = 10174;
	/**
	 * Continues the info-list stem 1017 after its list results (10171 to 10173), with suffixes 4
	 * to 7 for detail, back, next page and no new page.
	 */
	public static final int GetInfoDetailBack = 10175;
	public static final int GetInfoNextPage = 10176;
	public static final int GetInfoNextPage_NoNewPage = 10177;
	
	
/////////////////////////////////////////////////////////////////////////////////////////////////////
/////////////// 醫療新聞類 /////////////////////////////////////////////////////////////////////////////	
/////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final int GetNewsDetail = 10084;
	/**
	 * Continues the news stem 1008 after 10081 to 10083, with the same detail, back and paging
	 * suffixes as the info codes.
	 */
	public static final int GetNewsDetailBack = 10085;
	public static final int GetNewsNextPage = 10086;
	public static final int GetNewsNextPage_NoNewPage = 10087;
	
//////////////////////////////////////////////////////////////////////////////////////////////////////
////////////// BabyPage
///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final int GetBabyPageNextPage = 10104;
	/**
	 * Appends 1 to 4 to GetBabyPageNextPage (10104) for finish, network failure, unknown failure
	 * and no next page.
	 */
	public static final int GetBabypageNextPage_finiish = 101041;
	public static final int GetBabypageNextPage_Fail_NetworkError = 101042;
	public static final int GetBabypageNextPage_Fail_unknow = 101043;
	public static final int GetBabypageNextPage_noNext = 101044;

	/**
	 * Holds 10101, the same value as isGetBabyPictureList_Yes. Where both are passed through one
	 * channel, the number alone does not tell them apart.
	 */
	public static final int GetBabyPictureListAtIndex = 10101;
	/**
	 * Takes suffix 5 under the baby-picture stem 1010, the next value after the paging request
	 * 10104.
	 */
	public static final int GetBabyPictureListByNewYearAndMonth = 10105;
	
}
