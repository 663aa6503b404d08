package app.login.view

import android.text.InputFilter

object InputFilters {
    /** Drops white space from what is typed or pasted. */
    fun create(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val typed = source.subSequence(start, end)
        if (typed.none { it.isWhitespace() }) null else typed.filterNot { it.isWhitespace() }
    }
}
