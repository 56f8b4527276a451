/*
 * Declares one callback, helpPressed, with no arguments or result.
 */
package com.velvenex.ecuador.modules.main

interface HelpFragmentInterface {

    fun helpPressed()

}
