/*
 * Holds the composable lambdas of the activity's screen as static fields, so each lambda is built
 * once and the same instance is passed to every composition. mainScaffold puts the floating mute
 * button and the view-model-driven main screen into a full-size Scaffold. secondScaffold lays out
 * the same screen with fixed sample strings and a button whose press does nothing.
 */
package de.galvefen.mpi2001

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsMainActivity {
    @JvmField
    val floatingActionButton: @Composable () -> Unit = { MainFloatingActionButton() }

    /**
     * Scaffold passes its inner padding, which includes the system bar insets, into this lambda;
     * applying it to MainUi keeps the content out from under the bars while the activity draws
     * edge to edge.
     */
    @JvmField
    val mainScaffoldContent: @Composable (PaddingValues) -> Unit = { mainScaffoldPadding ->
        MainUi(modifier = Modifier.padding(mainScaffoldPadding))
    }

    @JvmField
    val mainScaffold: @Composable () -> Unit = {
        Scaffold(
            floatingActionButton = floatingActionButton,
            modifier = Modifier
                .fillMaxSize(),
            content = mainScaffoldContent
        )
    }

    /**
     * Label for every UserButton, drawn in fixed black whichever container colour UserButton
     * chooses.
     */
    @JvmField
    val userButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("User Button",color = Color.Black,)
    }

    @JvmField
    val secondScaffoldContent: @Composable ( PaddingValues) -> Unit = { secondScaffoldPadding ->
        MainUi(
            modifier = Modifier.padding(secondScaffoldPadding),
            topLine = "topLine",
            upperLine = "upperLine",
            lowerLine = "lowerLine",
            buttonStatus = true,
            ledStatus = true,
            buzzerStatus = false,
            onUserButtonPressed = {  },
            receivedString = "receivedString",
            sentString = "sentString",
            bottomLine = "bottomLine",
        )
    }

    @JvmField
    val secondScaffold: @Composable () -> Unit = {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            content = secondScaffoldContent
        )

    }
}
