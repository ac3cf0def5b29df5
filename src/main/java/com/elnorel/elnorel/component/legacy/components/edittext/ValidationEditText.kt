/*
 * Wraps an inflated text input layout in this frame layout, applying the XML hint and passing
 * editor actions to the inner edit text. Assigning the validation listener attaches a text
 * watcher; each text change restarts a 500 ms coroutine delay on the main thread, so validate runs
 * only once typing pauses. The text property reads the current input trimmed of surrounding
 * whitespace.
 */
package com.elnorel.elnorel.component.legacy.components.edittext

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import app.databinding.ValidationEditTextBinding
import com.elnorel.elnorel.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ValidationEditText(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    var onEditorActionListener: TextView.OnEditorActionListener? = null
        set(value) {
            field = value
            binding.textInputLayout.editText?.setOnEditorActionListener(value)
        }

    /**
     * Edits made before this is assigned trigger no validation, because the watcher is attached
     * only inside this setter.
     */
    var onValidateListener: OnValidateListener? = null
        set(value) {
            field = value
            binding.textInputLayout.editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    scheduleValidation()
                }
            })
        }

    val text: String
        get() = binding.textInputLayout.editText?.text.toString().trim()

    /**
     * Inflated without a parent; the init block attaches its root as this view's only child.
     */
    private val binding = ValidationEditTextBinding.inflate(LayoutInflater.from(context))

    private val scope = CoroutineScope(Dispatchers.Main)
    private var validateJob: Job? = null

    interface OnValidateListener {
        fun validate()
    }

    init {
        // Clears any children first so the inflated root ends up as the sole child.
        removeAllViews()
        addView(binding.root)

        context.obtainStyledAttributes(attrs, R.styleable.ValidationEditText, 0, 0).run {
            try {
                binding.textInputLayout.hint = getString(R.styleable.ValidationEditText_android_hint)
            } finally {
                // Runs in finally so the typed array is returned even if reading the hint throws.
                recycle()
            }
        }
    }

    // Debounces validation: each call cancels the pending run and restarts the delay.
    private fun scheduleValidation(delay: Long = 500) {
        validateJob?.cancel()

        validateJob = scope.launch {
            delay(delay)
            // Runs on the main dispatcher, so the listener may touch views. For example, edits at
            // 0 ms and 300 ms give a single validate call near 800 ms.
            onValidateListener?.validate()
        }
    }
}
