/*
 * native-lib: the key parts that the app's Des3 envelopes use, and the report server's password.
 * encCodeP1 gives the Des3 key with '*' filler, encCodeP2 the IV with '#' filler; the Java side
 * strips the filler before use.
 */
#include <jni.h>

static const char KEY_PART[] = "*Hsp7*Reg3Tysd*Key2Afty*Des9*";
static const char IV_PART[] = "#Iv#Tysd#88#";
static const char PASSWORD[] = "tysdMobile88";

#define KEY_PAIR(cls)                                                                    \
    JNIEXPORT jstring JNICALL Java_##cls##_encCodeP1(JNIEnv *env, jobject self) {        \
        return (*env)->NewStringUTF(env, KEY_PART);                                      \
    }                                                                                    \
    JNIEXPORT jstring JNICALL Java_##cls##_encCodeP2(JNIEnv *env, jobject self) {        \
        return (*env)->NewStringUTF(env, IV_PART);                                       \
    }

KEY_PAIR(com_dradetor_mobile_register_common_libary_subfunction_ThreeHypersHelper)
KEY_PAIR(com_dradetor_mobile_register_common_libary_subfunction_DrugBookingHelper)
KEY_PAIR(com_dradetor_mobile_register_common_libary_subfunction_CheckupReportHelper)
KEY_PAIR(com_dradetor_mobile_register_common_libary_subfunction_CheckupInformationHelper)
KEY_PAIR(com_dradetor_mobile_register_common_libary_subfunction_InspectionReportHelper)
KEY_PAIR(com_dradetor_mobile_register_common_libary_v2_InspectionReportHelperV2)
KEY_PAIR(com_dradetor_mobile_register_common_libary_v2_CheckupReportHelperV2)
KEY_PAIR(com_dradetor_mobile_register_common_libary_data_CheckupUserInfo)
KEY_PAIR(com_dradetor_mobile_register_common_libary_data_InspectionUserInfo)
KEY_PAIR(com_dradetor_mobile_register_common_libary_data_ThreeHyper_ThreeHyperUserInfo)
KEY_PAIR(com_dradetor_mobile_register_common_libary_data_RealName_RealNameUserItem)
KEY_PAIR(com_dradetor_mobile_register_common_libary_data_RealName_RealNameDataItem)

JNIEXPORT jstring JNICALL Java_com_dradetor_mobile_register_common_libary_CommandPool_password(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, PASSWORD);
}
