/*
 * Checks both drawable constant states: one copies masks from a source, the other shares one
 * drawable.
 */
package app.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstantStatesTest {

	@Test
	public void configStateCopiesMasksAndMakesDrawableFromItself() {
		ConfigConstantState orig = new ConfigConstantState(null);
		orig.changingConfigurations = 3;
		orig.baseConfigurations = 5;
		// The copy must carry orig's 3 and 5, and its new drawable must point back to the copy,
		// not to orig.
		ConfigConstantState copy = new ConfigConstantState(orig);
		assertEquals(3, copy.getChangingConfigurations());
		assertEquals(5, copy.baseConfigurations);
		assertSame(copy, copy.newDrawable().getConstantState());
	}

	@Test
	public void sharedStateHandsOutOneDrawable() {
		SharedConstantState state = new SharedConstantState();
		assertNotNull(state.newDrawable());
		// A second state yields the very same drawable, so one drawable is shared across
		// instances.
		assertSame(state.newDrawable(), new SharedConstantState().newDrawable());
	}
}
