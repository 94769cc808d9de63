/* Stand-in for ML Kit's exception type: see com.google.mlkit.vision.text.TextRecognition. */
package com.google.mlkit.common

class MlKitException(message: String) : Exception(message)
