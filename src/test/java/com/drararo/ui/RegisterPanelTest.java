/*
 * Tests RegisterPanel inside a Start.HostActivity, reaching its views by small fixed ids. open()
 * registers a listener that copies getUsername() into registered, so a click on view 5 shows which
 * name the panel would hand on. The panel stores its password-visibility and agreement toggles in
 * prefs, and a second panel opened in the same test reads them back.
 */
package com.drararo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drararo.start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterPanelTest {

	private String registered;

	private RegisterPanel open() {
		Start.HostActivity host = Robolectric.buildActivity(Start.HostActivity.class).setup().get();
		final RegisterPanel panel = new RegisterPanel(host);
		panel.setRegisterListener(new View.OnClickListener() {
			public void onClick(View v) {
				registered = panel.getUsername();
			}
		});
		host.setContentView(panel);
		return panel;
	}

	@Test
	public void registerReachesTheGameWithTheTypedName() {
		RegisterPanel panel = open();
		((EditText) panel.findViewById(1)).setText(" player01 ");
		// The typed name has spaces at both ends, and getUsername returns it trimmed.
		panel.findViewById(5).performClick();
		assertEquals("player01", registered);
	}

	/** Both toggles flip and are kept for the next panel; the password field follows its toggle. */
	@Test
	public void theTogglesSwitchAndAreKept() {
		RegisterPanel panel = open();
		EditText password = (EditText) panel.findViewById(4);
		// 144 is the visible-password variation value. 129 is TYPE_CLASS_TEXT with the password
		// variation. The first panel starts with the password shown.
		assertEquals(144, password.getInputType());
		// View 3 is the show-password toggle; one click hides the password.
		panel.findViewById(3).performClick();
		assertEquals(129, password.getInputType());
		// the agreement toggle: first in the form's last row (findViewById(4) finds the password field)
		ViewGroup form = (ViewGroup) panel.findViewById(7).getParent();
		((ViewGroup) form.getChildAt(4)).getChildAt(0).performClick();
		// Turning the agreement toggle off stores false under isReadWord.
		assertFalse(panel.prefs.getBoolean("isReadWord", true));

		// A new panel takes both stored flags: the password hidden and the agreement off.
		RegisterPanel next = open();
		assertEquals(129, ((EditText) next.findViewById(4)).getInputType());
		assertFalse(next.showPassword);
		assertFalse(next.readWord);
		next.findViewById(3).performClick();
		assertEquals(144, ((EditText) next.findViewById(4)).getInputType());
		// Flipping the toggle back stores true under isShowPassword.
		assertTrue(next.prefs.getBoolean("isShowPassword", false));
	}
}
