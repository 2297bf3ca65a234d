/*
 * Stand-in of the device's native image-processing engine (libVIPImageProcessing), which can't be
 * had here. It implements the methods of com.samsung.imageprocessing.VipImageProcessingJniLib that
 * ImageProcessing calls. From each NV21 frame it takes the mean luma of the left and the right half
 * of the Y plane: the half darker than the other by more than the threshold holds the hand, and a
 * hand seen on one half and in a later frame on the other is a sweep (toward higher x is RIGHT).
 * Both halves under the threshold mean the lens is covered.
 */
#include <jni.h>

#define RESULT_NONE 0
#define RESULT_COVER 1
#define RESULT_LEFT 2
#define RESULT_RIGHT 3

#define SIDE_NONE 0
#define SIDE_LEFT 1
#define SIDE_RIGHT 2

static int sWidth;
static int sHeight;
static int sHandSide = SIDE_NONE;

JNIEXPORT jint JNICALL Java_com_samsung_imageprocessing_VipImageProcessingJniLib_OpenImageProcessingEngine(
        JNIEnv *env, jobject thiz, jint width, jint height, jint debugWidth, jint debugHeight,
        jint resizeWidth, jint resizeHeight)
{
    sWidth = width;
    sHeight = height;
    sHandSide = SIDE_NONE;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_samsung_imageprocessing_VipImageProcessingJniLib_CloseImageProcessingEngine(
        JNIEnv *env, jobject thiz)
{
    sWidth = 0;
    sHeight = 0;
    sHandSide = SIDE_NONE;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_samsung_imageprocessing_VipImageProcessingJniLib_FrameProcess(
        JNIEnv *env, jobject thiz, jbyteArray data, jint mode, jint threshold)
{
    int half = sWidth / 2;
    long long leftSum = 0;
    long long rightSum = 0;
    double left;
    double right;
    int side = SIDE_NONE;
    int result = RESULT_NONE;
    int x, y;
    jbyte *frame;

    if (data == NULL || half == 0 || sHeight == 0
            || (*env)->GetArrayLength(env, data) < sWidth * sHeight)
        return RESULT_NONE;

    frame = (*env)->GetByteArrayElements(env, data, NULL);
    for (y = 0; y < sHeight; y++) {
        for (x = 0; x < sWidth; x++) {
            int luma = ((unsigned char *) frame)[y * sWidth + x];
            if (x < half)
                leftSum += luma;
            else
                rightSum += luma;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, frame, JNI_ABORT);

    left = (double) leftSum / ((double) half * sHeight);
    right = (double) rightSum / ((double) (sWidth - half) * sHeight);

    if (left < threshold && right < threshold)
        return RESULT_COVER;
    if (right - left > threshold)
        side = SIDE_LEFT;
    else if (left - right > threshold)
        side = SIDE_RIGHT;

    if (side == SIDE_NONE)
        return RESULT_NONE;
    if (sHandSide == SIDE_LEFT && side == SIDE_RIGHT)
        result = RESULT_RIGHT;
    else if (sHandSide == SIDE_RIGHT && side == SIDE_LEFT)
        result = RESULT_LEFT;
    /* After a sweep the hand has to be seen anew before the next one. */
    sHandSide = result == RESULT_NONE ? side : SIDE_NONE;
    return result;
}
