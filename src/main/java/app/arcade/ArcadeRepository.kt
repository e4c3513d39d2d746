/*
 * A Kotlin object, so each list and the new arcade exist once per process and every screen reads
 * and changes the same instances.
 */
package app.arcade

/**
 * State the screens share: the arcade list, the profile's saved checks (shown by the calendar)
 * and the arcade being registered.
 */
object ArcadeRepository {
    /**
     * SurveyStepFragment indexes this list with its "position" argument, so survey steps edit
     * these arcades in place.
     */
    val ixvemex: MutableList<Arcade> = ArrayList()
    val entries: MutableList<SavedArcade> = ArrayList()
    var newArcade: Arcade = Arcade()
}
