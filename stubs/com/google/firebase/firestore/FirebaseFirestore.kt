/*
 * Stand-in for Cloud Firestore (a database server, not served here): a small in-memory document
 * store with the calls the app makes. Writes and reads complete as Tasks on a background thread,
 * ordering, limits and range cursors work as Firestore's do, and snapshot listeners hear the
 * current result at once and again after every later write.
 */
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.concurrent.Executors

class FirebaseFirestore private constructor() {

    internal val collections = mutableMapOf<String, MutableMap<String, Map<String, Any?>>>()
    private val listeners = mutableListOf<() -> Unit>()
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "firestore").apply { isDaemon = true } }

    fun collection(path: String) = CollectionReference(this, path)

    internal fun <T> run(block: () -> T): Task<T> = Tasks.call(executor) { synchronized(this) { block() } }

    internal fun write(block: () -> Unit): Task<Void?> = run {
        block()
        listeners.toList().forEach { it() }
        null
    }

    internal fun listen(fire: () -> Unit): ListenerRegistration = synchronized(this) {
        listeners += fire
        // The first event fires on the caller's thread during listen, and later events fire on the
        // store's thread. Firestore delivers them on the main thread by default.
        fire()
        ListenerRegistration { synchronized(this) { listeners -= fire } }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class FirebaseFirestoreException(message: String) : FirebaseException(message)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

open class Query internal constructor(
    internal val store: FirebaseFirestore,
    internal val path: String,
    private val order: Pair<String, Direction>? = null,
    private val max: Long? = null,
    private val start: Any? = null,
    private val end: Any? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    /**
     * Each orderBy here replaces the previous ordering, whereas Firestore adds one. Likewise,
     * startAt and endAt use only their first value.
     */
    fun orderBy(field: String, direction: Direction = Direction.ASCENDING) = Query(store, path, field to direction, max, start, end)

    fun limit(limit: Long) = Query(store, path, order, limit, start, end)

    fun startAt(vararg values: Any?) = Query(store, path, order, max, values.firstOrNull(), end)

    fun endAt(vararg values: Any?) = Query(store, path, order, max, start, values.firstOrNull())

    fun get(): Task<QuerySnapshot> = store.run { snapshot() }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        store.listen { listener.onEvent(snapshot(), null) }

    private fun snapshot(): QuerySnapshot {
        // Without orderBy, documents come back in insertion order, while Firestore orders them by
        // document id.
        var docs = (store.collections[path] ?: emptyMap<String, Map<String, Any?>>()).entries.toList()
        order?.let { (field, direction) ->
            // As in Firestore, a document without the ordered field is left out.
            docs = docs.filter { it.value.containsKey(field) }
                .filter { start == null || compareValues(it.value[field], start) >= 0 }
                .filter { end == null || compareValues(it.value[field], end) <= 0 }
                .sortedWith { a, b -> compareValues(a.value[field], b.value[field]) }
            if (direction == Direction.DESCENDING) docs = docs.reversed()
        }
        max?.let { docs = docs.take(it.toInt()) }
        return QuerySnapshot(docs.map { DocumentSnapshot(it.key, it.value) })
    }

    private fun compareValues(a: Any?, b: Any?): Int = when {
        a == null || b == null -> (if (a == null) 0 else 1) - (if (b == null) 0 else 1)
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is String && b is String -> a.compareTo(b)
        a is Boolean && b is Boolean -> a.compareTo(b)
        // Values of different types sort by type: booleans, then numbers, then strings.
        else -> rank(a).compareTo(rank(b))
    }

    private fun rank(value: Any) = when (value) { is Boolean -> 0; is Number -> 1; is String -> 2; else -> 3 }
}

class CollectionReference internal constructor(store: FirebaseFirestore, path: String) : Query(store, path) {
    fun document(id: String) = DocumentReference(store, path, id)
}

class DocumentReference internal constructor(
    private val store: FirebaseFirestore,
    private val path: String,
    val id: String
) {
    /** Replaces the whole document; integers are kept as Long and floats as Double, as Firestore does. */
    fun set(data: Map<String, Any?>): Task<Void?> = store.write {
        store.collections.getOrPut(path) { mutableMapOf() }[id] = data.mapValues { (_, v) ->
            when (v) { is Int -> v.toLong(); is Short -> v.toLong(); is Float -> v.toDouble(); else -> v }
        }
    }

    fun get(): Task<DocumentSnapshot> = store.run { snapshot() }

    fun delete(): Task<Void?> = store.write { store.collections[path]?.remove(id) }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        store.listen { listener.onEvent(snapshot(), null) }

    private fun snapshot() = DocumentSnapshot(id, store.collections[path]?.get(id))
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    fun size(): Int = documents.size
}

class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {
    /**
     * Null fields are dropped here, while Firestore's getData keeps them as null entries.
     */
    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any>?
        get() = fields?.filterValues { it != null } as Map<String, Any>?

    fun exists(): Boolean = fields != null

    /**
     * A non-numeric field gives null here, whereas Firestore's getDouble throws.
     */
    fun getDouble(field: String): Double? = (fields?.get(field) as? Number)?.toDouble()
}
