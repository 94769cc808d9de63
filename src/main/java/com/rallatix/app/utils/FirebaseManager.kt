package com.rallatix.app.utils

import com.google.firebase.firestore.FirebaseFirestore

/** The app's single way to its Firebase services. */
object FirebaseManager {
    val firestore: FirebaseFirestore
        get() = FirebaseFirestore.getInstance()
}
