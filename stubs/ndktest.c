/*
 * Stand-in for the app's native library ndktest, which MainActivity loads for its hidden strings.
 * Those values are not recovered here: each getter returns its own name, except where a caller
 * needs a value of a given form. The addresses all point at the stand-in portal (PORTAL, set by
 * the build from the portal.host and portal.port properties).
 */
#include <jni.h>

#ifndef PORTAL
#define PORTAL "http://localhost:8765"
#endif

#define GETTER(name, value) \
    JNIEXPORT jstring JNICALL Java_net_evrora_list_MainActivity_##name(JNIEnv *env, jobject self) \
    { \
        return (*env)->NewStringUTF(env, value); \
    }
#define NAMED(name) GETTER(name, #name)

/* Addresses: the hub, the device query (its encoded query is appended), the pages. */
GETTER(HuUrl, PORTAL "/")
GETTER(lnkc, PORTAL "/lnkc?")
GETTER(linkab, PORTAL "/linkab")
GETTER(hnv1229, PORTAL "/hnv1229/")
GETTER(h1013, PORTAL "/h1013")
GETTER(h1014, PORTAL "/h1014")
GETTER(h1015, PORTAL "/h1015")
GETTER(h1016, PORTAL "/h1016")
/* An HTTP method that carries a body, a format with one integer conversion, a digest name. */
GETTER(requestmt, "POST")
GETTER(strfm, "%d")
GETTER(hnv1232, "MD5")

NAMED(Tag)
NAMED(m5time)
NAMED(HuName)
NAMED(hnv1221)
NAMED(hnv1222)
NAMED(hnv1223)
NAMED(hnv1224)
NAMED(hnv1225)
NAMED(hnv1226)
NAMED(hnv1227)
NAMED(hnv1228)
NAMED(hnv1230)
NAMED(hnv1231)
NAMED(hnv1233)
NAMED(hnv1247)
NAMED(hnv1248)
NAMED(hnv1249)
NAMED(dvid)
NAMED(dvnm)
NAMED(appver)
NAMED(contenttyperq)
NAMED(jtype)
NAMED(xlrw)
NAMED(xlrq)
NAMED(cnss)
NAMED(r122sksp)
NAMED(onlyacceptnumber)
NAMED(sendsuccess)
NAMED(inpplayer)
NAMED(bkout)
