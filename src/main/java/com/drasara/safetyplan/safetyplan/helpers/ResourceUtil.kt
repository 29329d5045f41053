/*
 * Resolves resources by name at runtime through getIdentifier, which returns 0 when nothing
 * matches, so getString then throws for an unknown name.
 */
package com.drasara.safetyplan.safetyplan.helpers

import android.content.Context

fun getStringResourceByName(ctx: Context, name: String): String {
    val packageName = ctx.packageName
    val resId = ctx.resources.getIdentifier(name, "string", packageName)
    return ctx.getString(resId)
}

fun getResourceIdByName(ctx: Context, name: String): Int {
    val packageName = ctx.packageName
    return ctx.resources.getIdentifier(name, "id", packageName)
}
