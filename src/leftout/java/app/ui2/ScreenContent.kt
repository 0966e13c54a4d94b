/*
 * Provides several Compose UI blocks behind one two-argument function object. A constructor stores
 * a case index and up to three captured values. invoke, called with a Composer and change flags,
 * casts those values to the types its case expects and emits that case's content. The cases cover
 * a block tagged settings-reader-chooser, a MaterialTheme built from a font family, a PIN keypad,
 * a masked reset-confirmation field, an email field, a vehicle title block, an add-vehicle button
 * and a history back button. Every case skips its body when the flags report no change and the
 * composer is skipping.
 */
package app.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.c_2
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.room.f
import app.auth.LoginState
import app.auth.ResetState
import app.garage.CustomerDetail
import app.keypad.Keypad
import app.login.AuthComposables
import app.theme.AppColors
import app.theme.AppShapes
import app.theme.Dimens
import app.ui.FocusActionLambda
import app.ui.ListContentLambda
import app.ui.StateActionLambda
import app.scan.ScanUiLambda
import app.scan.SemanticsSetter
import app.vehicle.HistoryComposables
import app.vehicle.VehicleComposables
import app.vehicle.VehicleHistoryUiState
import f2.b_2
import f3.o1_2
import k2.n_2
import net.mivalin.elmbridge.R
import app.ui3.g3
import app.ui3.i1_2
import app.ui3.n0_2
import app.ui3.p0_2
import app.ui3.p2_2
import app.ui3.w_2
import z3.k_2

/** Composable content blocks of several screens; [caseIndex] selects the block that [invoke] runs. */
class ScreenContent : Function2<Any?, Any?, Any?> {

    /**
     * Selects the block invoke emits. Values 0 through 6 each have their own branch, and any other
     * value falls through to the history back button. The two named constructors fix it at 5 and
     * 2.
     */
    @JvmField
    val caseIndex: Int

    /**
     * firstArg, secondArg and thirdArg carry case-specific values with no shared meaning. invoke
     * casts them unchecked, so a value of the wrong type for the chosen case fails with
     * ClassCastException when that case composes.
     */
    @JvmField
    val firstArg: Any?

    @JvmField
    val secondArg: Any?

    @JvmField
    val thirdArg: Any?

    constructor(
        firstArg: Any?,
        secondArg: Any?,
        thirdArg: Function<*>?,
        caseIndex: Int,
    ) {
        // Stores the arguments in the order they are passed. Because the third parameter is typed
        // Function<*>?, Kotlin picks this overload over the all-Any one whenever the third
        // argument is statically a function.
        this.caseIndex = caseIndex
        this.firstArg = firstArg
        this.secondArg = secondArg
        this.thirdArg = thirdArg
    }

    /**
     * Parameter order here is firstArg, thirdArg, secondArg, so the second positional argument
     * lands in thirdArg and the third in secondArg. For example, (a, b, c, 4) yields secondArg = c
     * and thirdArg = b.
     */
    constructor(
        firstArg: Any?,
        thirdArg: Any?,
        secondArg: Any?,
        caseIndex: Int,
    ) {
        this.caseIndex = caseIndex
        this.firstArg = firstArg
        this.thirdArg = thirdArg
        this.secondArg = secondArg
    }

    /**
     * Fixed to case 5. onBack feeds the top-bar NavigationLambda, customer feeds the ScanUiLambda
     * body, and onAction becomes that body's callback.
     */
    constructor(
        onBack: Function0<*>?,
        customer: CustomerDetail?,
        onAction: Function0<*>?,
    ) {
        this.caseIndex = 5
        this.secondArg = onBack
        this.firstArg = customer
        this.thirdArg = onAction
    }

    /**
     * Fixed to case 2, the PIN keypad. onKey reaches every digit key, a null onFingerprint swaps
     * the fingerprint key for a Spacer, and onBackspace drives the delete key.
     */
    constructor(
        onKey: Function1<*, *>?,
        onFingerprint: Function0<*>?,
        onBackspace: Function0<*>?,
    ) {
        this.caseIndex = 2
        this.thirdArg = onKey
        this.secondArg = onFingerprint
        this.firstArg = onBackspace
    }

    /**
     * Called with the Composer as p1 and the change-flag Int as p2. It always returns Unit, and
     * arguments of any other type throw on the casts.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val composer = p1 as Composer
                // The body runs unless the flags' low two bits equal 2 and the composer is
                // skipping. With p2 = 6, 6 and 3 gives 2, so a skipping composer jumps past the
                // group; with p2 = 0 or 7 the result is 0 or 3, which forces composition.
                if (((p2 as Number).toInt() and 0x3) != 2 || !composer.skipping) {
                    // The settings-reader-chooser test tag lets UI tests locate this block.
                    val modifier = c_2.a.testTag("settings-reader-chooser")
                    val colors = firstArg as ArrayList<*>
                    val cancelEvent = secondArg as Function0<*>
                    val reportError = thirdArg as Function1<*, *>
                    // The list, the cancel callback and the error callback travel into
                    // ListContentLambda variant 1. composableLambda wraps it under a fixed key, so
                    // the same lambda instance is reused across recompositions.
                    g3.c(
                        modifier,
                        null,
                        null,
                        null,
                        composableLambda(composer, -60122393, true, ListContentLambda(colors, cancelEvent, reportError, 1)),
                        composer,
                        196614,
                        30,
                    )
                } else {
                    // Skipping leaves the content previously emitted for this group untouched.
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 0x3) != 2 || !composer.skipping) {
                    // Every style shares the captured font family; only size, weight and line
                    // height vary, for example 28.sp text on a 36.sp line.
                    val fontFamily = firstArg as FontFamily
                    val normal = FontWeight.Normal
                    val bodyTextStyle = TextStyle(
                        fontSize = 28.sp,
                        fontWeight = normal,
                        fontFamily = fontFamily,
                        lineHeight = 36.sp,
                    )
                    val bodyTextMediumStyle = TextStyle(
                        fontSize = 22.sp,
                        fontWeight = normal,
                        fontFamily = fontFamily,
                        lineHeight = 28.sp,
                    )
                    val bodyTextSmallStyle = TextStyle(
                        fontSize = 17.sp,
                        fontWeight = normal,
                        fontFamily = fontFamily,
                        lineHeight = 24.sp,
                    )
                    val bold = FontWeight.Bold
                    val titleMediumStyle = TextStyle(
                        fontSize = 16.sp,
                        fontWeight = bold,
                        fontFamily = fontFamily,
                        lineHeight = 24.sp,
                    )
                    val titleSmallStyle = TextStyle(
                        fontSize = 14.sp,
                        fontWeight = bold,
                        fontFamily = fontFamily,
                        lineHeight = 20.sp,
                    )
                    val labelLargeStyle = TextStyle(
                        fontSize = 15.sp,
                        fontWeight = normal,
                        fontFamily = fontFamily,
                        lineHeight = 20.sp,
                    )
                    val labelSmallStyle = TextStyle(
                        fontSize = 12.sp,
                        fontWeight = normal,
                        fontFamily = fontFamily,
                        lineHeight = 16.sp,
                    )
                    // Slots are filled by the named arguments rather than by the local names, so
                    // the largest style, 28.sp, becomes headlineMedium and the bold 16.sp style
                    // becomes bodyLarge. Slots not listed keep the Typography defaults.
                    val typography = Typography(
                        headlineMedium = bodyTextStyle,
                        titleLarge = bodyTextMediumStyle,
                        titleMedium = bodyTextSmallStyle,
                        bodyLarge = titleMediumStyle,
                        bodyMedium = titleSmallStyle,
                        labelLarge = labelLargeStyle,
                        labelSmall = labelSmallStyle,
                    )
                    val shapes = AppShapes.shapes
                    // secondArg and thirdArg are passed as the theme's first and last arguments,
                    // and the content lambda from thirdArg is composed inside the theme. The
                    // shapes come from AppShapes.
                    MaterialTheme(secondArg as n0_2, shapes, typography, thirdArg as ComposableLambda, composer, 48)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 0x3) != 2 || !composer.skipping) {
                    // The same 8.dp gap separates the keypad rows in the column and the keys in
                    // the bottom row.
                    val spacing = 8.dp
                    val padding = Arrangement.spacedBy(spacing)
                    val horizontalAlignment = b_2.W
                    val loadCurrentProfile = thirdArg as Function1<*, *>
                    // This cast is nullable: null is legal here and selects the spacer branch
                    // below.
                    val beginSigningIn = secondArg as Function0<*>?
                    val pinKeypadGuardEnabled = firstArg as Function0<*>
                    // The column is emitted directly as a layout node rather than through a Column
                    // call, so every step from here to the matching endNode must keep its order.
                    val columnPolicy = columnMeasurePolicy(padding, horizontalAlignment, composer, 54)
                    val columnKeyHash = composer.compoundKeyHash
                    val columnLocals = composer.currentCompositionLocalMap
                    val modifier = Modifier
                    val columnModifier = composer.materialize(modifier)
                    val constructor = ComposeUiNode.Constructor
                    // Emits the keypad column node.
                    composer.startReusableNode()
                    // On first composition a new node is created; on recomposition the existing
                    // node at this slot is reused.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater<ComposeUiNode>(composer).set(columnPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater<ComposeUiNode>(composer).set(columnLocals, setLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The compound key hash is written to the node only on insert or when it
                    // differs from the remembered copy, which avoids a node update when nothing
                    // moved.
                    if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                        composer.updateRememberedValue(columnKeyHash)
                        composer.apply(columnKeyHash, setKeyHash)
                    }
                    val setModifier = ComposeUiNode.SetModifier
                    Updater<ComposeUiNode>(composer).set(columnModifier, setModifier)
                    // Three rows form the 1 to 9 grid, and every key shares the onKey callback.
                    Keypad.KeyRow(listOf('1', '2', '3'), loadCurrentProfile, composer, 6)
                    Keypad.KeyRow(listOf('4', '5', '6'), loadCurrentProfile, composer, 6)
                    Keypad.KeyRow(listOf('7', '8', '9'), loadCurrentProfile, composer, 6)
                    // The bottom row repeats the node-emission steps with a row policy, the same
                    // spacing and the alignment value b_2.S.
                    val rowPolicy = rowMeasurePolicy(Arrangement.spacedBy(spacing), b_2.S, composer, 6)
                    val rowKeyHash = composer.compoundKeyHash
                    val rowLocals = composer.currentCompositionLocalMap
                    val rowModifier = composer.materialize(modifier)
                    // Emits the bottom row node: fingerprint or spacer, zero and backspace.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(rowPolicy, setMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(rowLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                        composer.updateRememberedValue(rowKeyHash)
                        composer.apply(rowKeyHash, setKeyHash)
                    }
                    Updater<ComposeUiNode>(composer).set(rowModifier, setModifier)
                    // Each branch uses its own replace-group key, so the composer can swap the
                    // fingerprint key and the spacer cleanly when onFingerprint toggles between
                    // null and non-null.
                    if (beginSigningIn != null) {
                        composer.startReplaceGroup(2058041647)
                        Keypad.ActionKey(
                            stringResource(R.string.pin_fingerprint, composer),
                            "pin-fingerprint",
                            beginSigningIn,
                            AuthComposables.fingerprintIcon,
                            composer,
                            3120,
                        )
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(2058273062)
                        // The spacer takes the first position, so the zero and backspace keys stay
                        // second and third in the row either way.
                        Spacer(c_2.i(modifier, Dimens.keySize), composer)
                        composer.endReplaceGroup()
                    }
                    Keypad.DigitKey('0', loadCurrentProfile, composer, 6)
                    Keypad.ActionKey(
                        stringResource(R.string.pin_backspace, composer),
                        "pin-delete",
                        pinKeypadGuardEnabled,
                        AuthComposables.backspaceIcon,
                        composer,
                        3120,
                    )
                    // The first endNode closes the bottom row and the second closes the column,
                    // matching the two startReusableNode calls in reverse order.
                    composer.endNode()
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                val composer = p1 as Composer
                // This cast runs before the skip check, so it is evaluated even on a skipped pass.
                val onReset = secondArg as Function0<*>
                if (((p2 as Number).toInt() and 0x3) != 2 || !composer.skipping) {
                    val text = (firstArg as ResetState).confirmation
                    // The password transformation masks the confirmation text, and the keyboard
                    // options request password input with a Done action.
                    val textStyle = PasswordVisualTransformation()
                    val textColor = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done)
                    composer.startReplaceGroup(5004770)
                    // The Done handler that f builds from onReset is remembered. It is rebuilt
                    // only when onReset differs from the last composition or when nothing has been
                    // stored yet.
                    val shouldResetFormState = composer.changed(onReset)
                    var onImeAccelerator = composer.rememberedValue()
                    if (shouldResetFormState || onImeAccelerator === Composer.Empty) {
                        onImeAccelerator = f(2, onReset)
                        composer.updateRememberedValue(onImeAccelerator)
                    }
                    val primaryActionButton = onImeAccelerator as KeyboardActionScope.() -> Unit
                    composer.endReplaceGroup()
                    val trailingIcon = KeyboardActions(onDone = primaryActionButton)
                    val fillMaxSize = c_2.a.testTag("reset-confirm")
                    // thirdArg is the field's value-change callback. The label is
                    // AuthComposables.confirmLabel, and the modifier carries the reset-confirm
                    // tag.
                    p2_2.a(
                        text,
                        thirdArg as Function1<*, *>,
                        fillMaxSize,
                        false,
                        null,
                        AuthComposables.confirmLabel,
                        null,
                        null,
                        null,
                        null,
                        textStyle,
                        textColor,
                        trailingIcon,
                        true,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        1573248,
                        12779520,
                        8142776,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            4 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 0x3) != 2 || !composer.skipping) {
                    // Reads the current value of the composition local o1_2.l; its ordinal keys
                    // the semantics block below.
                    val titleText = composer.consume(o1_2.l) as k_2
                    val text = (firstArg as LoginState).email
                    val textColor = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next)
                    composer.startReplaceGroup(5004770)
                    val hasActiveVehicle = secondArg as n_2
                    var showNotificationPermissionDialog = composer.rememberedValue()
                    // Unlike the other remembered lambdas here, this Next handler is created once
                    // and never rebuilt, so it keeps the secondArg captured on first composition.
                    if (showNotificationPermissionDialog === Composer.Empty) {
                        showNotificationPermissionDialog = FocusActionLambda(19, hasActiveVehicle)
                        composer.updateRememberedValue(showNotificationPermissionDialog)
                    }
                    val focusable = showNotificationPermissionDialog as KeyboardActionScope.() -> Unit
                    composer.endReplaceGroup()
                    val keyboardOptions = KeyboardActions(onNext = focusable)
                    val textColorValue = c_2.a
                    composer.startReplaceGroup(5004770)
                    // The semantics block is rebuilt only when the ordinal changes. For example,
                    // moving from ordinal 0 to 1 stores a fresh SemanticsSetter variant 8.
                    val titleBrush = composer.changed(titleText.ordinal)
                    var onStart = composer.rememberedValue()
                    if (titleBrush || onStart === Composer.Empty) {
                        onStart = SemanticsSetter(8, titleText)
                        composer.updateRememberedValue(onStart)
                    }
                    val nonPad = onStart as SemanticsPropertyReceiver.() -> Unit
                    composer.endReplaceGroup()
                    // Semantics are applied without merging descendants, and then the email test
                    // tag is added.
                    val onCancel = textColorValue.semantics(false, nonPad).testTag("email")
                    // This is the same field call as in the reset case, but with null in the
                    // transformation slot, so the email stays readable.
                    p2_2.a(
                        text,
                        thirdArg as Function1<*, *>,
                        onCancel,
                        false,
                        null,
                        AuthComposables.emailLabel,
                        null,
                        null,
                        null,
                        null,
                        null,
                        textColor,
                        keyboardOptions,
                        true,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        1572864,
                        12779520,
                        8159160,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            5 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 0x3) != 2 || !composer.skipping) {
                    val appBarIcon = VehicleComposables.title
                    val changePage = secondArg as Function0<*>
                    // Both lambdas are keyed with fixed constants. The top bar gets the back
                    // callback through NavigationLambda variant 6, and the body gets the customer
                    // and the action callback through ScanUiLambda variant 1.
                    val topBar = composableLambda(composer, 765516516, true, NavigationLambda(6, changePage))
                    val layoutConfig = firstArg as CustomerDetail
                    val scanBarcode = thirdArg as Function0<*>
                    w_2.b(
                        appBarIcon,
                        null,
                        topBar,
                        composableLambda(composer, 1193025947, true, ScanUiLambda(layoutConfig, 1, scanBarcode)),
                        0.0f,
                        null,
                        null,
                        composer,
                        3462,
                        242,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            6 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 0x3) != 2 || !composer.skipping) {
                    // With a null customer the block emits nothing, so the add-vehicle button
                    // appears only once a CustomerDetail is present.
                    if (firstArg as CustomerDetail? != null) {
                        val addVehicle = Modifier.testTag("add-vehicle")
                        val addVehicleModifier = c_2.e(addVehicle, Dimens.horizontalPadding, 0.0f, 2)
                        // thirdArg supplies the primary color. The next slot is filled by field b
                        // of the value read from the composition local p0_2.a.
                        val vehicleLabelStyle = (thirdArg as AppColors).primary
                        val vehicleCard = (composer.consume(p0_2.a) as n0_2).b
                        i1_2.a(
                            VehicleComposables.addText,
                            VehicleComposables.addIcon,
                            secondArg as Function0<*>,
                            addVehicleModifier,
                            false,
                            null,
                            vehicleLabelStyle,
                            vehicleCard,
                            null,
                            composer,
                            54,
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val composer = p1 as Composer
                val showTerminalError = thirdArg as Function0<*>
                val reportError = secondArg as Function0<*>
                // These three casts run before the skip check, so a mismatched type fails even
                // when the body would be skipped.
                val component = firstArg as VehicleHistoryUiState
                if (((p2 as Number).toInt() and 0x3) != 2 || !composer.skipping) {
                    composer.startReplaceGroup(-1746271574)
                    // The non-short-circuit or makes all three comparisons run on every pass, so
                    // each one keeps its stored value current. The state is compared with
                    // changedInstance and the two callbacks with changed.
                    val makeResponseProcessor = (composer.changedInstance(component) or composer.changed(reportError)) or composer.changed(showTerminalError)
                    var assistantText = composer.rememberedValue()
                    if (makeResponseProcessor || assistantText === Composer.Empty) {
                        // Bundles the state and both callbacks into the back control's action as
                        // StateActionLambda variant 16.
                        assistantText = StateActionLambda(component, reportError, showTerminalError, 16)
                        composer.updateRememberedValue(assistantText)
                    }
                    val trustedDomainSet = assistantText as Function0<*>
                    composer.endReplaceGroup()
                    // Tags the back control history-back; it is later passed the history back
                    // icon.
                    val largeTopAppBar = Modifier.testTag("history-back")
                    val largeTopAppBarModifier = c_2.e(largeTopAppBar, Dimens.horizontalPadding, 0.0f, 2)
                    val lambdaAboveFab = HistoryComposables.backIcon
                    g3.d(
                        trustedDomainSet,
                        largeTopAppBarModifier,
                        false,
                        null,
                        lambdaAboveFab,
                        composer,
                        196608,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        // Every case ends here, and the result carries no data.
        return Unit
    }
}
