/*
 * Declares an empty class with no fields or methods.
 */
package com.lordator.happyzebra.util;

public class UmengPushIntentService {
}
