/*
 * Stand-in for the vendor's native PDL converter (libpdlconvjni), which cannot be had: the native
 * members of com.neusoft.quickprint.print.PdlConverter only. It frames each input file in PJL job
 * settings instead of rendering it into a printer language.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define UEL "\x1b%-12345X"

static jobject listener = NULL;

/* PJL variable names by GetPJL type; NULL where no caller sends that type. */
static const char *PJL_NAMES[] = {
    "COLOR", NULL, "QTY", "DUPLEX", "BINDING", "NUP", NULL, NULL, "TRAY", "JOBTYPE",
    "JOBPASSWORD", "USERID", NULL, NULL, "PRINTPAGES", NULL, "FITTOPAGESIZE"
};

JNIEXPORT jint JNICALL Java_com_neusoft_quickprint_print_PdlConverter_init(JNIEnv *env, jclass cls, jstring libPath) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_neusoft_quickprint_print_PdlConverter_free(JNIEnv *env, jclass cls) {
    if (listener != NULL) {
        (*env)->DeleteGlobalRef(env, listener);
        listener = NULL;
    }
}

JNIEXPORT jint JNICALL Java_com_neusoft_quickprint_print_PdlConverter_setCallback(JNIEnv *env, jclass cls, jobject l) {
    Java_com_neusoft_quickprint_print_PdlConverter_free(env, cls);
    listener = (*env)->NewGlobalRef(env, l);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_neusoft_quickprint_print_PdlConverter_GetStartCommand(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, UEL "@PJL\r\n");
}

JNIEXPORT jstring JNICALL Java_com_neusoft_quickprint_print_PdlConverter_GetEndCommand(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, UEL "@PJL EOJ\r\n" UEL);
}

JNIEXPORT jstring JNICALL Java_com_neusoft_quickprint_print_PdlConverter_GetPJL(JNIEnv *env, jclass cls, jint type, jint value, jstring text) {
    char line[512] = "";
    const char *name = (type >= 0 && type < (jint) (sizeof(PJL_NAMES) / sizeof(PJL_NAMES[0]))) ? PJL_NAMES[type] : NULL;
    if (name != NULL && (type == 10 || type == 11 || type == 14)) {
        const char *chars = text != NULL ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
        snprintf(line, sizeof(line), "@PJL SET %s=\"%s\"\r\n", name, chars != NULL ? chars : "");
        if (chars != NULL) {
            (*env)->ReleaseStringUTFChars(env, text, chars);
        }
    } else if (name != NULL) {
        snprintf(line, sizeof(line), "@PJL SET %s=%d\r\n", name, value);
    }
    return (*env)->NewStringUTF(env, line);
}

static jint intField(JNIEnv *env, jobject info, const char *name) {
    return (*env)->GetIntField(env, info, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), name, "I"));
}

static jfloat floatField(JNIEnv *env, jobject info, const char *name) {
    return (*env)->GetFloatField(env, info, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), name, "F"));
}

/* Writes the job settings of PdlInfo as PJL lines. */
static void writeSettings(JNIEnv *env, FILE *out, jint pdl, jobject info) {
    static const char *INT_FIELDS[] = {"color", "copies", "duplex", "binding", "nup", "tray",
                                       "orientation", "paperSize", "jobType"};
    size_t i;
    fprintf(out, "@PJL SET PDL=%d\r\n", pdl);
    for (i = 0; i < sizeof(INT_FIELDS) / sizeof(INT_FIELDS[0]); i++) {
        fprintf(out, "@PJL SET %s=%d\r\n", INT_FIELDS[i], intField(env, info, INT_FIELDS[i]));
    }
    fprintf(out, "@PJL SET printWidth=%.0f\r\n@PJL SET printHeight=%.0f\r\n",
            floatField(env, info, "printWidth"), floatField(env, info, "printHeight"));
    jstring user = (jstring) (*env)->GetObjectField(env, info,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "userName", "Ljava/lang/String;"));
    const char *chars = user != NULL ? (*env)->GetStringUTFChars(env, user, NULL) : NULL;
    fprintf(out, "@PJL SET userName=\"%s\"\r\n", chars != NULL ? chars : "");
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, user, chars);
    }
}

/* Converts one file; returns the ConvertResult code. */
static jint convertFile(JNIEnv *env, const char *in, const char *outPath, jint pdl, jobject info) {
    FILE *src = fopen(in, "rb");
    if (src == NULL) {
        return 1; /* CODE_OPEN_FILE_FAIL */
    }
    FILE *out = fopen(outPath, "wb");
    if (out == NULL) {
        fclose(src);
        return 4; /* CODE_OTHER_ERROR */
    }
    char buf[8192];
    size_t n;
    fputs(UEL "@PJL\r\n", out);
    writeSettings(env, out, pdl, info);
    fputs("@PJL ENTER LANGUAGE=RAW\r\n", out);
    while ((n = fread(buf, 1, sizeof(buf), src)) > 0) {
        fwrite(buf, 1, n, out);
    }
    fputs(UEL "@PJL EOJ\r\n" UEL, out);
    fclose(src);
    fclose(out);
    return 0;
}

/*
 * For each input file writes <folder>/<prnFileName>_<n>.prn, the folder being the fourth argument,
 * and reports it to the listener.
 */
JNIEXPORT jint JNICALL Java_com_neusoft_quickprint_print_PdlConverter_convert(JNIEnv *env, jclass cls, jint convertType,
        jstring prnFileName, jobjectArray inputFileNames, jstring folder, jstring outpath, jobject info) {
    /* A local reference, so that a listener that calls free() while being told keeps working. */
    jobject l = listener != NULL ? (*env)->NewLocalRef(env, listener) : NULL;
    jclass resultClass = (*env)->FindClass(env, "com/neusoft/quickprint/print/ConvertResult");
    jmethodID newResult = (*env)->GetMethodID(env, resultClass, "<init>", "()V");
    jmethodID setCode = (*env)->GetMethodID(env, resultClass, "setErrorCode", "(I)V");
    jmethodID setPath = (*env)->GetMethodID(env, resultClass, "setPrnPath", "(Ljava/lang/String;)V");
    const char *dir = (*env)->GetStringUTFChars(env, folder, NULL);
    const char *job = (*env)->GetStringUTFChars(env, prnFileName, NULL);
    jsize count = (*env)->GetArrayLength(env, inputFileNames);
    jint rtn = 0;
    jsize i;
    for (i = 0; i < count; i++) {
        jstring file = (jstring) (*env)->GetObjectArrayElement(env, inputFileNames, i);
        const char *in = (*env)->GetStringUTFChars(env, file, NULL);
        char outPath[4096];
        snprintf(outPath, sizeof(outPath), "%s/%s_%d.prn", dir, job, (int) i);
        jint code = convertFile(env, in, outPath, convertType, info);
        (*env)->ReleaseStringUTFChars(env, file, in);
        jobject result = (*env)->NewObject(env, resultClass, newResult);
        (*env)->CallVoidMethod(env, result, setCode, code);
        if (code == 0) {
            (*env)->CallVoidMethod(env, result, setPath, (*env)->NewStringUTF(env, outPath));
        } else {
            rtn = code;
        }
        if (l != NULL) {
            jmethodID onConverted = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, l), "onConverted",
                    "(Lcom/neusoft/quickprint/print/ConvertResult;)V");
            (*env)->CallVoidMethod(env, l, onConverted, result);
        }
        if ((*env)->ExceptionCheck(env)) {
            break;
        }
    }
    (*env)->ReleaseStringUTFChars(env, folder, dir);
    (*env)->ReleaseStringUTFChars(env, prnFileName, job);
    return rtn;
}
