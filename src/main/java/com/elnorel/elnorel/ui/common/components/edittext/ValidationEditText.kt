/*
 * Text field that wraps a TextInputLayout, takes its hint from XML and calls the validate listener
 * once typing pauses. Each text change calls validate, which cancels any pending job and starts a
 * new delayed one on the main thread. As a result, only the last change within the delay triggers
 * the listener.
 */
package com.elnorel.elnorel.ui.common.components.edittext

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.elnorel.elnorel.R
import app.databinding.ValidationEditTextBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ValidationEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    var onValidateListener: OnValidateListener? = null
        set(listener) {
            field = listener
            // Each assignment adds another watcher; the extra ones only restart the same shared
            // delay, because validate cancels the pending job.
            binding.textInputLayout.editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    validate()
                }
            })
        }

    var onEditorActionListener: TextView.OnEditorActionListener? = null
        set(listener) {
            field = listener
            binding.textInputLayout.editText?.setOnEditorActionListener(listener)
        }


    val text: String
        get() = binding.textInputLayout.editText?.text.toString().trim()


    private var job: Job? = null

    private val binding = ValidationEditTextBinding.inflate(LayoutInflater.from(context))
    private val scope = CoroutineScope(Dispatchers.Main)


    /**
     * Must stay below binding and scope, since Kotlin runs initializers in declaration order.
     */
    init {
        removeAllViews()
        addView(binding.root)

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ValidationEditText, 0, 0)
        try {
            binding.textInputLayout.hint = attributes.getString(0)
        } finally {
            attributes.recycle()
        }
    }

    // Restarts the delay on every call, so the listener only fires once input settles
    private fun validate(latency: Long = 500L) {
        job?.cancel()
        job = scope.launch {
            // With edits at 0, 200 and 400 ms, the first two jobs are cancelled and the listener
            // runs once at 900 ms.
            delay(latency)
            onValidateListener?.validate()
        }
    }

    interface OnValidateListener {
        fun validate()
    }
}
