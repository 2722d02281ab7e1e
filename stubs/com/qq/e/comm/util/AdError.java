// Stands in for the Tencent ad SDK's AdError (com.qq.e.comm.util): the stand-in SDK passes one to
// onNoAD, and the callers read nothing from it.
package com.qq.e.comm.util;

/**
 * No getErrorCode or getErrorMsg here, unlike the SDK's.
 */
public class AdError {
}
