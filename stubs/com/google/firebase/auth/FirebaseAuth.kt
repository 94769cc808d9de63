/*
 * Stand-in for Firebase Authentication (a sign-in service, not served here). It keeps the accounts
 * of this process in memory and answers with play-services-tasks Tasks, as the real client does:
 * creating an account for a registered email fails, so does a wrong password or an unknown email.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class FirebaseAuth private constructor() {

    private class Account(val user: FirebaseUser, val password: String)

    private val accounts = mutableMapOf<String, Account>()

    var currentUser: FirebaseUser? = null
        private set

    /**
     * Any non-empty password is accepted, though the real client rejects passwords shorter than
     * six characters. Failures are plain FirebaseAuthException without error codes.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(this) {
        val key = email.trim().lowercase()
        when {
            key.isEmpty() || password.isEmpty() -> fail("Given String is empty or null")
            accounts.containsKey(key) -> fail("The email address is already in use by another account.")
            else -> {
                val user = FirebaseUser(email.trim())
                accounts[key] = Account(user, password)
                currentUser = user
                Tasks.forResult(AuthResult(user))
            }
        }
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(this) {
        val account = accounts[email.trim().lowercase()]
        when {
            email.isBlank() || password.isEmpty() -> fail("Given String is empty or null")
            account == null -> fail("There is no user record corresponding to this identifier.")
            account.password != password -> fail("The password is invalid or the user does not have a password.")
            else -> {
                currentUser = account.user
                Tasks.forResult(AuthResult(account.user))
            }
        }
    }

    /**
     * No email is sent here; the task simply succeeds at once for a registered address.
     */
    fun sendPasswordResetEmail(email: String): Task<Void?> = synchronized(this) {
        if (accounts.containsKey(email.trim().lowercase())) Tasks.forResult(null)
        else fail("There is no user record corresponding to this identifier.")
    }

    fun signOut() {
        currentUser = null
    }

    private fun <T> fail(message: String): Task<T> = Tasks.forException(FirebaseAuthException(message))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseAuthException(message: String) : FirebaseException(message)

class AuthResult(val user: FirebaseUser?)

class FirebaseUser internal constructor(val email: String?) {
    val uid: String = java.util.UUID.randomUUID().toString()

    var displayName: String? = null
        private set

    fun updateProfile(request: UserProfileChangeRequest): Task<Void?> {
        request.displayName?.let { displayName = it }
        return Tasks.forResult(null)
    }
}

class UserProfileChangeRequest private constructor(val displayName: String?) {
    class Builder {
        private var displayName: String? = null

        fun setDisplayName(name: String?): Builder = apply { displayName = name }

        fun build() = UserProfileChangeRequest(displayName)
    }
}
