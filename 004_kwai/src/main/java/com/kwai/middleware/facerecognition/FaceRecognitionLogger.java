/*
 * Writes face recognition messages to the Azeroth logcat at info level under the tag
 * face_recognition, optionally with a throwable.
 */
package com.kwai.middleware.facerecognition;

import com.kwai.middleware.azeroth.Azeroth;

public class FaceRecognitionLogger {

  public static void log(String message) {
    Azeroth.get().getLogcat().i("face_recognition", message);
  }

  public static void logWithThrowable(String message, Throwable throwable) {
    Azeroth.get().getLogcat().i("face_recognition", message, throwable);
  }
}
