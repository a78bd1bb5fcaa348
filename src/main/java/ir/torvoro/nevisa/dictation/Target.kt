package ir.torvoro.nevisa.dictation

/** Where the dictated text goes: its category picks the tone. */
data class Target(val category: Category)
