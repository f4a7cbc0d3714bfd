/*
 * Keeps only the characters allowed for one kind of input field and drops the rest, but does not
 * check that the result is well-formed. For example, "12a.3-4" through filterFloat() gives
 * "12.3-4".
 */
package de.galvefen.mpi2001

fun String.filterHostname(): String {
    val converted = StringBuilder()
    for (i in this)
        // isLetterOrDigit() accepts any Unicode letter or digit, not only ASCII.
        if(i.isLetterOrDigit() || i =='.' || i=='-')
            converted.append(i)
    return converted.toString()
}

fun String.filterInteger(): String {
    val converted = StringBuilder()
    for (i in this)
        if(i.isDigit() || i =='-')
            converted.append(i)
    return converted.toString()
}

fun String.filterPositiveInteger(): String {
    val converted = StringBuilder()
    for (i in this)
        // The minus sign is dropped as well, so "-5" becomes "5".
        if(i.isDigit())
            converted.append(i)
    return converted.toString()
}

fun String.filterFloat(): String {
    val converted = StringBuilder()
    for (i in this)
        if(i.isDigit() || i == '.' || i =='-')
            converted.append(i)
    return converted.toString()
}
