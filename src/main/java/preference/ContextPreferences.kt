package preference

import android.content.Context
import profile.UserProfileKey

/** Reads an int kept under key in PreferenceStore (the key's default when unset). */
fun Context.readInt(key: UserProfileKey): Int = PreferenceStore.getInt(this, key)

/** Reads a string kept under key in PreferenceStore ("" when unset). */
fun Context.readStr(key: UserProfileKey): String = PreferenceStore.getString(this, key)

fun Context.writeInt(key: UserProfileKey, value: Int) = PreferenceStore.put(this, key, value)

fun Context.writeStr(key: UserProfileKey, value: String) = PreferenceStore.put(this, key, value)

fun Context.getUserProfileInt(key: UserProfileKey): Int = PreferenceStore.getInt(this, key)

fun Context.getUserProfileString(key: UserProfileKey): String = PreferenceStore.getString(this, key)

fun Context.getUserProfileBoolean(key: UserProfileKey): Boolean = PreferenceStore.getBoolean(this, key)
