/*
 * SurveyStepFragment and CalenderFragment implement refresh by setting the action bar title again.
 */
package app.ui

/**
 * A screen that sets itself up again when its tab shows it.
 */
interface RequestCallback {
    fun refresh()
}
