// Stand-in for Anko's org.jetbrains.anko.custom.ankoView: Anko is not served by any registry.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup

/** Builds a custom view with factory (themed when theme != 0), runs init, adds it to this parent. */
fun <T : View> ViewGroup.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val ctx = if (theme == 0) context else ContextThemeWrapper(context, theme)
    val view = factory(ctx)
    view.init()
    addView(view)
    return view
}
