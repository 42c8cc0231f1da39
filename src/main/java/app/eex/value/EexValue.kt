package app.eex.value

/** Marks the script's literal value nodes (text and number values). */
interface EexValue
