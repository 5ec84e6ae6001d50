package cn.belvilor.belvilor.tour.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.TextView;
import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.ToolboxActivity;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Base of the tools' tests: a fresh app per test; tools opened as the app does, from the toolbox. */
abstract class Screens {
    @Before
    public void freshApp() {
        TestSupport.backend();
        TestSupport.resetSingletons();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static ToolboxActivity toolbox() {
        return Robolectric.buildActivity(ToolboxActivity.class).setup().get();
    }

    /** The intent the toolbox starts for a click on the view; checks its target class. */
    static Intent click(ToolboxActivity toolbox, View button, Class<?> expected) {
        button.performClick();
        Intent intent = shadowOf(toolbox).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> ActivityController<T> open(int buttonId, Class<T> cls) {
        ToolboxActivity toolbox = toolbox();
        Intent intent = click(toolbox, toolbox.findViewById(buttonId), cls);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The image-processing buttons are built in code, labelled with the tool's name. */
    static View imageToolButton(ToolboxActivity toolbox, String name) {
        ViewGroup container = toolbox.findViewById(R.id.image_processing_tools_container);
        for (int r = 0; r < container.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) container.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View b = row.getChildAt(i);
                if (name.contentEquals(((TextView) b).getText())) {
                    return b;
                }
            }
        }
        throw new AssertionError("no button " + name);
    }
}
