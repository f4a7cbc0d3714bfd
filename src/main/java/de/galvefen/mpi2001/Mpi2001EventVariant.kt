/*
 * Maps abbreviated command spellings onto their canonical form, which Mpi2001Event.fromString then
 * matches.
 */
package de.galvefen.mpi2001

enum class Mpi2001EventVariant(val variant: String, val canonicalCommand: String) {
    SystemErrorQueryVariant1("SYST:ERR?", "SYSTEM:ERROR?"),
    SystemDebugCommandVariant1("SYST:DBG","SYSTEM:DEBUG"),
    SystemDebugQueryVariant1("SYST:DBG?", "SYSTEM:DEBUG?");

    companion object {
        fun canonicalCommand(variant: String): String {
            for (command in Mpi2001EventVariant.entries) {
                if (variant == command.variant)
					return command.canonicalCommand
            }
			
            // Text that is not a listed variant, including text already in canonical form such as
            // "*IDN?", is returned unchanged.
            return variant
        }
    }
}
