/*
 * Names the user inputs that the view model's onAction handles: a button press and a mute press.
 */
package de.galvefen.mpi2001

interface Mpi2001UiAction {
    object OnButtonPressed : Mpi2001UiAction
    object OnMutePressed : Mpi2001UiAction
}
