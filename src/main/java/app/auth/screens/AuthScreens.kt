/*
 * Jetpack Compose screens for signing in: password sign-in with an English/Arabic switch, password
 * reset, PIN setup, PIN entry, and a lock screen that offers a PIN with an optional biometric
 * toggle. Each screen draws the state object it is given and sends every edit, tap and submit back
 * through callbacks, so the caller owns and updates the state; the only local state is password
 * visibility on the sign-in screen. signInLocaleHost reads the stored language and wraps
 * signInScreen in withLocale, which swaps the context, configuration and layout direction for
 * everything composed inside it. The PIN screens share pinKeypad for input and pinDotsText for
 * progress. Text goes through styledText or textButton, which attach ink colour and background
 * semantics.
 */
package app.auth.screens

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import app.auth.AppearancePrefs
import app.auth.state.ErrorKind
import app.auth.LoginState
import app.auth.state.PinError
import app.auth.PinSetupState
import app.auth.PinState
import app.auth.state.ResetError
import app.auth.ResetState
import app.auth.biometricEnabled
import app.auth.pin
import app.auth.retryAfter
import app.auth.state.SignInError
import app.brand.BrandKind
import app.brand.brandImage
import app.ui.theme.Dimens
import app.ui.theme.LocalLinkColors
import app.ui.theme.backgroundColor
import app.ui.theme.fieldGroup
import app.ui.theme.inkColor
import app.ui.theme.screenBackground
import net.mivalin.elmbridge.R
import java.util.Locale

// ── EN/AR locale switching for the auth screens ───────────────────────────
//
// The language selector lists English and Arabic, provides a test tag for
// each choice, and the locale host renders RTL for Arabic.

@Composable
fun languageOption(
  label: String,
  selected: Boolean,
  tag: String,
  onClick: () -> Unit,
) {
  // A selected option takes the primary/onPrimary pair and an unselected one takes
  // background/onBackground, so the current language is marked by colour as well as by selection
  // semantics.
  val colors = MaterialTheme.colorScheme
  val background = if (selected) colors.primary else colors.background
  val textColor = if (selected) colors.onPrimary else colors.onBackground
  // Role.RadioButton together with selectable's selected flag lets accessibility services announce
  // the two options as a single-choice pair. The minimum size keeps each option at least the
  // touch-target size even when the label is short.
  Box(
    modifier = Modifier
      .defaultMinSize(minWidth = Dimens.touchTarget, minHeight = Dimens.touchTarget)
      .heightIn(min = Dimens.touchTarget)
      .background(background, RectangleShape)
      .testTag(tag)
      .selectable(selected = selected, role = Role.RadioButton, onClick = onClick),
    contentAlignment = Alignment.Center,
  ) {
    // The horizontal padding keeps the label off the edges of the coloured box.
    Text(
      text = label,
      modifier = Modifier.padding(horizontal = 8.dp),
      color = textColor,
      style = MaterialTheme.typography.labelLarge,
    )
  }
}

/**
 * Arrangement.spacedBy with Alignment.End follows the layout direction, so the pair sits at the
 * right edge in English and the left edge in Arabic. A current value other than "en" or "ar"
 * leaves neither option selected.
 */
@Composable
fun languageSelector(
  current: String,
  onSelect: (String) -> Unit,
) {
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.End),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    val enLabel = stringResource(R.string.auth_lang_en)
    // The option is selected only when current matches the code exactly; tapping it passes that
    // same code back to onSelect.
    languageOption(enLabel, current == "en", "auth-lang-en") { onSelect("en") }
    val arLabel = stringResource(R.string.auth_lang_ar)
    languageOption(arLabel, current == "ar", "auth-lang-ar") { onSelect("ar") }
  }
}

/// Provides a context, configuration and layout direction for the requested
/// language; any value other than `ar` is rendered in English.
@Composable
fun withLocale(
  language: String,
  content: @Composable () -> Unit,
) {
  // This is the context from the enclosing composition. Its configuration is copied below and is
  // not changed.
  val base = LocalContext.current
  // The remember is keyed on both language and base, so a new localized context is built only when
  // the language or the outer context changes, not on every recomposition.
  val context = remember(language, base) {
    val locale = if (language == "ar") Locale("ar") else Locale.ENGLISH
    // The copy constructor gives a separate Configuration, so setLocale and setLayoutDirection do
    // not touch the base context's resources.
    val configuration = Configuration(base.resources.configuration)
    configuration.setLocale(locale)
    configuration.setLayoutDirection(locale)
    // createConfigurationContext returns a context whose resources resolve strings for the chosen
    // locale. Because the next step provides it as LocalContext, stringResource inside content
    // picks up the English or Arabic strings.
    base.createConfigurationContext(configuration)
  }
  // The configuration is read back from the new context so that LocalConfiguration agrees with the
  // provided context.
  val configuration = context.resources.configuration
  // The layout direction is set directly from the language code. For example, "ar" gives Rtl and
  // mirrors rows and AutoMirrored icons, while any other value gives Ltr.
  CompositionLocalProvider(
    LocalContext provides context,
    LocalConfiguration provides configuration,
    LocalLayoutDirection provides if (language == "ar") {
      LayoutDirection.Rtl
    } else {
      LayoutDirection.Ltr
    },
  ) {
    content()
  }
}

/**
 * Text drawn in an explicit colour and tagged with inkColor and backgroundColor semantics. The
 * background is read from the theme before the semantics block because MaterialTheme cannot be
 * read inside that non-composable lambda.
 */
@Composable
fun styledText(
  text: String,
  style: TextStyle,
  color: Color,
  modifier: Modifier = Modifier,
) {
  val background = MaterialTheme.colorScheme.background
  Text(
    text,
    modifier = modifier.inkColor(color).semantics { backgroundColor = background },
    color = color,
    style = style,
  )
}

/**
 * A link-styled TextButton. The link colour comes from LocalLinkColors, and the label carries the
 * same ink and background semantics that styledText adds.
 */
@Composable
fun textButton(
  label: String,
  onClick: () -> Unit,
  modifier: Modifier,
) {
  val linkColor = LocalLinkColors.current.color
  val background = MaterialTheme.colorScheme.background
  TextButton(
    onClick = onClick,
    modifier = modifier,
    colors = ButtonDefaults.textButtonColors(contentColor = linkColor),
  ) {
    Text(
      label,
      modifier = Modifier.inkColor(linkColor).semantics { backgroundColor = background },
      color = linkColor,
    )
  }
}

// ── Device PIN lock with optional biometric unlock ────────────────────────

@Composable
fun lockScreen(
  state: PinSetupState,
  biometricAvailable: Boolean,
  onDigit: (Char) -> Unit,
  onDelete: () -> Unit,
  onConfirm: () -> Unit,
  onBiometric: (Boolean) -> Unit,
  onSkip: () -> Unit,
) {
  // pin and biometricEnabled are extension properties on PinSetupState imported from app.auth.
  val pin = state.pin
  val colors = MaterialTheme.colorScheme
  val typography = MaterialTheme.typography
  Column(
    modifier = Modifier
      .fillMaxSize()
      .screenBackground(colors.background)
      .safeDrawingPadding()
      .verticalScroll(rememberScrollState())
      .padding(24.dp),
    verticalArrangement = Arrangement.spacedBy(16.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    styledText(
      stringResource(R.string.auth_lock_title),
      typography.headlineMedium,
      colors.onBackground,
      Modifier.testTag("lock-offer"),
    )
    styledText(stringResource(R.string.auth_lock_body), typography.bodyLarge, colors.onBackground)
    // Always six positions on the lock screen.
    styledText(pinDotsText(6, pin), typography.titleLarge, colors.onBackground, Modifier.testTag("pin-dots"))
    // Set-up errors are turned into text by pinErrorMessage. When there is no error, nothing is
    // added.
    state.error?.let { Text(pinErrorMessage(it), color = MaterialTheme.colorScheme.error) }
    // Passing null means the keypad shows a blank space in place of a fingerprint key.
    pinKeypad(onDigit, onDelete, null)
    val pinLength = pin.length
    // Saving needs four to six digits and no request in flight. For example, "123" keeps the
    // button disabled, while "1234" enables it unless busy is true.
    val enabled = pinLength in 4..6 && !state.busy
    Button(
      onClick = onConfirm,
      modifier = Modifier.fillMaxWidth().height(Dimens.buttonHeight).testTag("auth-lock-save"),
      enabled = enabled,
    ) {
      Text(stringResource(R.string.auth_lock_save))
    }
    // The row is composed only when the device reports biometric support. The row tap sends the
    // negated current value and the checkbox sends its new value, so both give onBiometric the
    // requested new state.
    if (biometricAvailable) {
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .heightIn(min = Dimens.touchTarget)
          .testTag("auth-lock-biometric")
          .clickable { onBiometric(!state.biometricEnabled) },
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Checkbox(
          checked = state.biometricEnabled,
          onCheckedChange = onBiometric,
          colors = CheckboxDefaults.colors(),
        )
        styledText(stringResource(R.string.auth_lock_biometric), typography.bodyLarge, colors.onSurface)
      }
    }
    // The skip link is always shown and simply calls onSkip.
    textButton(
      stringResource(R.string.auth_lock_skip),
      onSkip,
      Modifier.fillMaxWidth().heightIn(min = Dimens.touchTarget).testTag("auth-lock-skip"),
    )
  }
}

/**
 * One digit key. Its test tag embeds the digit (for example "pin-7"), and a tap passes that digit
 * to onDigit.
 */
@Composable
fun pinKey(
  digit: Char,
  onDigit: (Char) -> Unit,
) {
  val colors = MaterialTheme.colorScheme
  val ink = colors.onBackground
  Box(
    modifier = Modifier
      .size(Dimens.keySize)
      .inkColor(ink)
      .testTag("pin-$digit")
      .semantics { backgroundColor = colors.background }
      .clickable { onDigit(digit) },
    contentAlignment = Alignment.Center,
  ) {
    Text(digit.toString(), color = ink, style = MaterialTheme.typography.titleLarge)
  }
}

/// A keypad key that runs [onClick] and shows [content] in the ink colour.
@Composable
fun pinActionKey(
  label: String,
  tag: String,
  onClick: () -> Unit,
  content: @Composable () -> Unit,
) {
  // Merging descendants turns the key and its icon into one accessibility node. The icons are
  // drawn with a null contentDescription, so the node's click label is the spoken text.
  val ink = MaterialTheme.colorScheme.onBackground
  Box(
    modifier = Modifier
      .size(Dimens.keySize)
      .inkColor(ink)
      .testTag(tag)
      .semantics(mergeDescendants = true) { }
      .clickable(onClickLabel = label, onClick = onClick),
    contentAlignment = Alignment.Center,
  ) {
    // Providing LocalContentColor makes an Icon in content tint itself with the ink colour without
    // being told explicitly.
    CompositionLocalProvider(LocalContentColor provides ink) {
      content()
    }
  }
}

/// Digit keypad; always laid out left to right, also under an RTL locale.
@Composable
fun pinKeypad(
  onDigit: (Char) -> Unit,
  onDelete: () -> Unit,
  onBiometric: (() -> Unit)?,
) {
  // Because LTR is forced, the bottom row always reads biometric-or-blank, 0, delete from left to
  // right. The AutoMirrored backspace icon also keeps its LTR form here under Arabic.
  CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
    Column(
      verticalArrangement = Arrangement.spacedBy(8.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // Each string is split into its characters to give one row of three digit keys.
      listOf("123", "456", "789").forEach { row: String ->
        pinKeyRow(row.toList(), onDigit)
      }
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (onBiometric != null) {
          pinActionKey(stringResource(R.string.auth_lock_biometric), "pin-biometric", onBiometric) {
            Icon(Icons.Filled.Fingerprint, contentDescription = null)
          }
        } else {
          // The spacer has the same size as a key, so 0 stays centred under 8 when there is no
          // biometric key.
          Spacer(Modifier.size(Dimens.keySize))
        }
        pinKey('0', onDigit)
        pinActionKey(stringResource(R.string.pin_setup_delete), "pin-delete", onDelete) {
          Icon(Icons.AutoMirrored.Filled.Backspace, contentDescription = null)
        }
      }
    }
  }
}

/**
 * Lays out keys in one row with 8 dp gaps, and each key reports its own character.
 */
@Composable
fun pinKeyRow(
  keys: List<Char>,
  onDigit: (Char) -> Unit,
) {
  Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
    keys.forEach { pinKey(it, onDigit) }
  }
}

// ── PIN setup ─────────────────────────────────────────────────────────────

@Composable
fun pinSetupScreen(
  state: PinSetupState,
  onDigit: (Char) -> Unit,
  onDelete: () -> Unit,
  onBack: () -> Unit,
  onSave: () -> Unit,
  length: Int,
) {
  // length decides both the number of dots and the mode. Above 4, the screen uses the lock-screen
  // body text and shows a Save button; at 4 or below, it uses the set-up body text and shows no
  // button.
  val pin = state.pin
  val colors = MaterialTheme.colorScheme
  val typography = MaterialTheme.typography
  Column(
    modifier = Modifier
      .fillMaxSize()
      .screenBackground(colors.background)
      .safeDrawingPadding()
      .verticalScroll(rememberScrollState())
      .padding(24.dp),
    verticalArrangement = Arrangement.spacedBy(16.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
      IconButton(onClick = onBack, modifier = Modifier.size(Dimens.touchTarget)) {
        Icon(
          Icons.AutoMirrored.Filled.ArrowBack,
          contentDescription = stringResource(R.string.pin_setup_back),
          tint = colors.onBackground,
        )
      }
      styledText(stringResource(R.string.pin_setup_title), typography.titleLarge, colors.onBackground)
    }
    styledText(
      stringResource(
        if (length > 4) R.string.auth_lock_body else R.string.pin_setup_body,
      ),
      typography.bodyLarge,
      colors.onBackground,
    )
    // After a save, the dots, error and keypad are replaced by the saved message.
    if (state.saved) {
      styledText(
        stringResource(R.string.pin_setup_saved),
        typography.bodyLarge,
        colors.onBackground,
        Modifier.testTag("pin-saved"),
      )
    } else {
      // pinDotsText clamps length to 4..6, so a length of 8 would still draw six dots.
      styledText(pinDotsText(length, pin), typography.titleLarge, colors.onBackground)
      state.error?.let { Text(pinErrorMessage(it), color = MaterialTheme.colorScheme.error) }
      pinKeypad(onDigit, onDelete, null)
      if (length > 4) {
        // This applies the same four-to-six-digit rule as the lock screen, and it also blocks
        // saving while busy.
        val valid = pin.length in 4..6 && !state.busy
        Button(
          onClick = onSave,
          modifier = Modifier.fillMaxWidth().height(Dimens.buttonHeight).testTag("pin-setup-save"),
          enabled = valid,
        ) {
          Text(stringResource(R.string.pin_setup_save))
        }
      }
    }
  }
}

// ── PIN entry ─────────────────────────────────────────────────────────────

@Composable
fun pinEntryScreen(
  state: PinState,
  onDigit: (Char) -> Unit,
  onDelete: () -> Unit,
  onBiometric: (() -> Unit)?,
  onUsePassword: () -> Unit,
) {
  // Unlike the set-up screens, this screen takes the number of dots from state.length.
  val colors = MaterialTheme.colorScheme
  val typography = MaterialTheme.typography
  Column(
    modifier = Modifier
      .fillMaxSize()
      .screenBackground(colors.background)
      .safeDrawingPadding()
      .verticalScroll(rememberScrollState())
      .padding(24.dp),
    verticalArrangement = Arrangement.spacedBy(16.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    brandImage(Modifier.size(72.dp), BrandKind.Mark, stringResource(R.string.cd_mark))
    styledText(stringResource(R.string.pin_title), typography.headlineMedium, colors.onBackground)
    styledText(
      pinDotsText(state.length, state.pin),
      typography.titleLarge,
      colors.onBackground,
      Modifier.testTag("pin-dots"),
    )
    // Wrong shows the attempts-left text only while attemptsLeft is positive. For example, 2 gives
    // the count message and 0 falls back to the plain wrong-PIN text. RateLimited puts retryAfter
    // into its message.
    state.status?.let { status ->
      val retryAfter = state.retryAfter
      val attemptsLeft = state.attemptsLeft
      val message = when (status) {
        PinError.Wrong -> if (attemptsLeft > 0) {
          stringResource(R.string.auth_pin_attempts, attemptsLeft)
        } else {
          stringResource(R.string.pin_wrong)
        }
        PinError.RateLimited -> stringResource(R.string.pin_rate, retryAfter)
        PinError.Network -> stringResource(R.string.pin_network)
        PinError.Locked -> stringResource(R.string.pin_locked)
      }
      Text(message, modifier = Modifier.testTag("pin-error"), color = MaterialTheme.colorScheme.error)
    }
    // The caller's onBiometric is passed straight through. Null hides the fingerprint key.
    pinKeypad(onDigit, onDelete, onBiometric)
    textButton(
      stringResource(R.string.pin_use_password),
      onUsePassword,
      Modifier.fillMaxWidth().heightIn(min = Dimens.touchTarget).testTag("pin-password"),
    )
  }
}

// ── Password reset ────────────────────────────────────────────────────────

@Composable
fun passwordResetScreen(
  state: ResetState,
  onEmail: (String) -> Unit,
  onCode: (String) -> Unit,
  onPassword: (String) -> Unit,
  onConfirmation: (String) -> Unit,
  onSubmit: () -> Unit,
  onBack: () -> Unit,
) {
  // Four single-line fields (email, code, new password, confirmation) go to the caller through
  // their own callbacks. Submitting is done by the button or by the keyboard Done action on the
  // last field.
  val colors = MaterialTheme.colorScheme
  val typography = MaterialTheme.typography
  Column(
    modifier = Modifier
      .fillMaxSize()
      .screenBackground(colors.background)
      .safeDrawingPadding()
      .verticalScroll(rememberScrollState())
      .padding(24.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    IconButton(onClick = onBack, modifier = Modifier.size(Dimens.touchTarget).testTag("reset-back")) {
      Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.reset_back),
        tint = colors.onBackground,
      )
    }
    styledText(stringResource(R.string.reset_title), typography.headlineMedium, colors.onBackground)
    styledText(stringResource(R.string.reset_explain), typography.bodyLarge, colors.onBackground)
    // The owner notice is shown whether or not the reset has completed.
    styledText(
      stringResource(R.string.auth_reset_owner),
      typography.bodyLarge,
      colors.onBackground,
      Modifier.testTag("reset-owner"),
    )
    if (state.done) {
      // Once the reset is confirmed only the success copy remains.
      Text(stringResource(R.string.reset_done), modifier = Modifier.testTag("reset-done"))
      // Returning from the Column lambda stops composition of everything below, so the fields,
      // error and submit button disappear together.
      return@Column
    }
    fieldGroup {
      OutlinedTextField(
        value = state.email,
        onValueChange = onEmail,
        label = { Text(stringResource(R.string.email)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
      )
    }
    fieldGroup {
      // A numeric keyboard is requested for the code, but the field does not filter input. Any
      // text is passed to onCode.
      OutlinedTextField(
        value = state.code,
        onValueChange = onCode,
        label = { Text(stringResource(R.string.reset_code)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
      )
    }
    fieldGroup {
      // Both password fields are always masked. Unlike sign-in, there is no visibility toggle.
      OutlinedTextField(
        value = state.password,
        onValueChange = onPassword,
        label = { Text(stringResource(R.string.new_password)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
      )
    }
    fieldGroup {
      // ImeAction.Done on this last field calls onSubmit, which does the same as pressing the
      // button.
      OutlinedTextField(
        value = state.confirmation,
        onValueChange = onConfirmation,
        label = { Text(stringResource(R.string.confirm_password)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onSubmit() }),
      )
    }
    // Validation happens elsewhere. Each ResetError case maps to its own message, and Locked adds
    // retryAfter to the text.
    state.error?.let { error ->
      val retryAfter = state.retryAfter
      val message = when (error) {
        ResetError.Missing -> stringResource(R.string.reset_error_missing)
        ResetError.Mismatch -> stringResource(R.string.reset_error_mismatch)
        ResetError.TooShort -> stringResource(R.string.reset_error_short)
        ResetError.Invalid -> stringResource(R.string.reset_error_invalid)
        ResetError.Locked -> stringResource(R.string.reset_error_locked, retryAfter)
        ResetError.Network -> stringResource(R.string.reset_error_network)
      }
      Text(message, modifier = Modifier.testTag("reset-error"), color = MaterialTheme.colorScheme.error)
    }
    // Only busy disables submission. Missing or mismatched input is reported afterwards through
    // state.error.
    Button(
      onClick = onSubmit,
      modifier = Modifier.fillMaxWidth().height(Dimens.buttonHeight).testTag("reset-submit"),
      enabled = !state.busy,
    ) {
      Text(stringResource(R.string.reset_submit))
    }
  }
}

// ── Password sign-in ──────────────────────────────────────────────────────

@Composable
fun signInScreen(
  state: LoginState,
  locale: String,
  onEmail: (String) -> Unit,
  onPassword: (String) -> Unit,
  onRemember: (Boolean) -> Unit,
  onSubmit: () -> Unit,
  onForgot: () -> Unit,
  onCode: (String) -> Unit = {},
  onLanguage: (String) -> Unit,
) {
  // Visibility lives only in this composition and not in LoginState, so it starts hidden again
  // whenever the screen re-enters composition.
  var showPassword by remember { mutableStateOf(false) }
  // This FocusRequester is attached to the password field so that the email field's Next action
  // can move focus there.
  val passwordFocus = remember { FocusRequester() }
  val colors = MaterialTheme.colorScheme
  val typography = MaterialTheme.typography
  // The direction's enum name ("Ltr" or "Rtl") is exposed as stateDescription, so a test can check
  // which direction the screen was laid out in.
  val layoutDirection = LocalLayoutDirection.current
  Column(
    modifier = Modifier
      .fillMaxSize()
      .safeDrawingPadding()
      .screenBackground(colors.background)
      .verticalScroll(rememberScrollState())
      .padding(24.dp)
      .testTag("sign-in-screen")
      .semantics { stateDescription = layoutDirection.name },
    verticalArrangement = Arrangement.spacedBy(12.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    // The selector is passed the current locale code so that it can mark the active language.
    languageSelector(locale, onLanguage)
    brandImage(Modifier.align(Alignment.CenterHorizontally).width(160.dp), BrandKind.Lockup)
    styledText(stringResource(R.string.sign_in_title), typography.headlineMedium, colors.onBackground)
    styledText(
      stringResource(R.string.auth_helper_account),
      typography.bodyMedium,
      colors.onSurface,
      Modifier.testTag("auth-helper"),
    )
    // The confirmation after a password change reuses the reset screen's success string.
    if (state.updated) {
      // Password-updated confirmation.
      Text(
        stringResource(R.string.reset_done),
        modifier = Modifier.testTag("password-updated"),
      )
    }
    fieldGroup {
      OutlinedTextField(
        value = state.email,
        onValueChange = onEmail,
        label = { Text(stringResource(R.string.email)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
        keyboardActions = KeyboardActions(onNext = { passwordFocus.requestFocus() }),
      )
    }
    fieldGroup {
      OutlinedTextField(
        value = state.password,
        onValueChange = onPassword,
        label = { Text(stringResource(R.string.password)) },
        modifier = Modifier.fillMaxWidth().focusRequester(passwordFocus),
        singleLine = true,
        visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onSubmit() }),
        trailingIcon = {
          IconButton(onClick = { showPassword = !showPassword }) {
            // The eye icon changes with the state, but it has a null contentDescription, so the
            // toggle button has no spoken label.
            Icon(
              if (showPassword) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
              contentDescription = null,
            )
          }
        },
      )
    }
    // The code the server e-mails when it does not know this phone yet.
    if (state.codeRequired) {
      // The code field appears only while state.codeRequired is true. Its Done action submits like
      // the password field's Done action.
      fieldGroup {
        OutlinedTextField(
          value = state.code,
          onValueChange = onCode,
          label = { Text(stringResource(R.string.sign_in_code)) },
          modifier = Modifier.fillMaxWidth().testTag("sign-in-code"),
          singleLine = true,
          keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
          keyboardActions = KeyboardActions(onDone = { onSubmit() }),
        )
      }
    }
    // Keep-me-signed-in control; the whole row toggles it.
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .heightIn(min = Dimens.touchTarget)
        .testTag("keep-signed-in")
        .clickable { onRemember(!state.keepSignedIn) },
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // The checkbox sends its new value straight to onRemember, which matches the row tap that
      // sends the negated current value.
      Checkbox(
        checked = state.keepSignedIn,
        onCheckedChange = onRemember,
        colors = CheckboxDefaults.colors(),
      )
      Column {
        styledText(stringResource(R.string.keep_signed_in), typography.bodyLarge, colors.onSurface)
        styledText(stringResource(R.string.auth_keep_hint), typography.bodyMedium, colors.onSurface)
      }
    }
    // The message depends on the error kind: Locked adds retryAfter, and WrongCode adds
    // codeAttemptsLeft rather than a PIN count.
    state.error?.let { error ->
      val retryAfter = state.retryAfter
      val message = when (error) {
        SignInError.Missing -> stringResource(R.string.sign_in_error_missing)
        SignInError.Credentials -> stringResource(R.string.sign_in_error_credentials)
        SignInError.Locked -> stringResource(R.string.sign_in_error_locked, retryAfter)
        SignInError.Network -> stringResource(R.string.sign_in_error_network)
        SignInError.Revoked -> stringResource(R.string.sign_in_error_revoked)
        SignInError.Disabled -> stringResource(R.string.auth_sign_in_error_disabled)
        SignInError.WrongCode -> stringResource(R.string.sign_in_error_code, state.codeAttemptsLeft)
      }
      Text(message, modifier = Modifier.testTag("sign-in-error"), color = MaterialTheme.colorScheme.error)
    }
    // While busy, the button is disabled and shows a 20 dp spinner in place of its label.
    Button(
      onClick = onSubmit,
      modifier = Modifier.fillMaxWidth().height(Dimens.buttonHeight).testTag("sign-in"),
      enabled = !state.busy,
    ) {
      if (state.busy) {
        CircularProgressIndicator(Modifier.size(20.dp))
      } else {
        Text(stringResource(R.string.sign_in_title))
      }
    }
    // The forgot-password link only calls onForgot. Opening the reset screen is left to the
    // caller.
    textButton(
      stringResource(R.string.forgot_password),
      onForgot,
      Modifier.fillMaxWidth().heightIn(min = Dimens.touchTarget).testTag("forgot-password"),
    )
  }
}

/// Reads the stored language (anything other than `en` opens in Arabic) and
/// renders the sign-in screen under that locale; the selector switches it.
@Composable
fun signInLocaleHost(
  state: LoginState,
  onEmail: (String) -> Unit,
  onPassword: (String) -> Unit,
  onRemember: (Boolean) -> Unit,
  onSubmit: () -> Unit,
  onForgot: () -> Unit,
  onCode: (String) -> Unit = {},
) {
  // The preferences store is remembered per context and built from the application context, so it
  // does not hold on to the localized context created by withLocale.
  val context = LocalContext.current
  val store = remember(context) { AppearancePrefs(context.applicationContext) }
  // The stored value is read once, when this composable first enters composition. Only "en" gives
  // English; for example, "fr" or an unset value gives "ar".
  var language by remember { mutableStateOf(if (store.language != "en") "ar" else "en") }
  // A change to language recomposes withLocale, which builds a fresh localized context and
  // direction for the whole sign-in screen.
  withLocale(language) {
    // The trailing lambda is signInScreen's onLanguage. It saves the choice before updating local
    // state, so the next launch opens in that language.
    signInScreen(state, language, onEmail, onPassword, onRemember, onSubmit, onForgot, onCode) { selected ->
      store.language = selected
      language = selected
    }
  }
}

/// Exactly `length.coerceIn(4, 6)` circles separated by single spaces:
/// filled circles for entered digits, empty circles for the remainder.
fun pinDotsText(length: Int, pin: String): String {
  // Example: length 6 with pin "12" gives filled, filled, then four empty circles, joined by five
  // single spaces.
  val builder = StringBuilder()
  // The clamp means length 3 draws 4 positions and length 9 draws 6. Digits beyond the count are
  // not shown, and the positions simply stay filled.
  val count = length.coerceIn(4, 6)
  for (i in 0 until count) {
    if (i > 0) builder.append(' ')
    builder.append(if (i < pin.length) '\u25CF' else '\u25CB')
  }
  return builder.toString()
}

/**
 * This is composable only because stringResource needs a composition. It is used by the PIN set-up
 * and lock screens, but not by PIN entry, which has its own mapping.
 */
@Composable
fun pinErrorMessage(error: ErrorKind): String = when (error) {
  ErrorKind.Format -> stringResource(R.string.auth_pin_format)
  ErrorKind.Network -> stringResource(R.string.pin_network)
  ErrorKind.Rejected -> stringResource(R.string.pin_setup_rejected)
}
