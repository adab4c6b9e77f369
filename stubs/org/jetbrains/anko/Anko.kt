// Stand-in for the parts of Anko (org.jetbrains.anko) this app calls: Anko is not served by any
// registry. Only the members used by app/chooser/ChooseTappiesView.kt and app/actions/*.kt.
@file:Suppress("ClassName")

package org.jetbrains.anko

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/** Throws when the view has no descendant with this id. */
inline fun <reified T : View> View.find(id: Int): T =
    findViewById<T>(id) ?: throw IllegalArgumentException("No view with id $id")

inline fun <reified T : View> View.findOptional(id: Int): T? = findViewById<View>(id) as? T

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)

/**
 * Throws UnsupportedOperationException, where Anko's write-only properties throw AnkoException.
 */
private fun noGetter(): Nothing = throw UnsupportedOperationException("write-only property")

var TextView.textResource: Int
    get() = noGetter()
    set(value) = setText(value)

var ImageView.imageResource: Int
    get() = noGetter()
    set(value) = setImageResource(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
    set(value) = setBackgroundColor(value)

/** Sets all four sides. */
var View.padding: Int
    get() = noGetter()
    set(value) = setPadding(value, value, value, value)

/** A LinearLayout whose children can set their LinearLayout.LayoutParams with lparams. */
open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: LinearLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

/** Runs init on the new view, then adds it to this parent (as Anko does). */
internal fun <T : View> ViewGroup.addBuilt(view: T, init: T.() -> Unit): T {
    view.init()
    addView(view)
    return view
}

fun ViewGroup.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout = addBuilt(_LinearLayout(context), init)
fun ViewGroup.textView(init: TextView.() -> Unit): TextView = addBuilt(TextView(context), init)
fun ViewGroup.progressBar(init: ProgressBar.() -> Unit): ProgressBar = addBuilt(ProgressBar(context), init)
