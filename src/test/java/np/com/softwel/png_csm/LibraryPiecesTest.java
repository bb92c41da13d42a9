/*
 * Checks small library-level pieces under Robolectric: the StringHelper string helpers, reading an
 * ObjectWrapper back from a Parcel, CommonActivity.createFormId, and the zzan panorama lifecycle
 * wrapper. The wrapper is driven against a reflective proxy from delegate(). That proxy records
 * each method name in calls and its argument array in args, so a test reads the last args entry to
 * see what the wrapper passed on. Setting remoteFails makes every proxied call throw
 * RemoteException, which the last test uses to check how the wrapper reports it. JUnit builds a
 * fresh instance for each test, so calls and args start empty in each one.
 */
package np.com.softwel.png_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.text.StringHelper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.zzan;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /**
     * Method names the proxy delegate received, in call order; the lifecycle test compares it with
     * the expected sequence.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Argument arrays kept parallel to calls; an entry is null for a method invoked with no
     * arguments, because that is what a proxy's invocation handler receives.
     */
    private final List<Object[]> args = new ArrayList<>();
    /**
     * When true, the proxy throws before recording anything, so a failing call leaves calls and
     * args unchanged.
     */
    private boolean remoteFails;
    /**
     * The view the proxy returns, wrapped, from onCreateView, so the test can check with
     * assertSame that the wrapper unwraps the delegate's result.
     */
    private final View panoramaView = new View(RuntimeEnvironment.getApplication());

    /** A panorama fragment delegate that notes each call and writes "seen" into any Bundle it gets. */
    private IStreetViewPanoramaFragmentDelegate delegate() {
        return (IStreetViewPanoramaFragmentDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IStreetViewPanoramaFragmentDelegate.class}, (proxy, method, a) -> {
                    if (remoteFails) {
                        throw new RemoteException("gone");
                    }
                    calls.add(method.getName());
                    args.add(a);
                    // A null argument array from a no-argument method is replaced by an empty one,
                    // so the loop simply runs zero times.
                    for (Object arg : a == null ? new Object[0] : a) {
                        // Marking each received Bundle with the method name lets the tests see
                        // whether the delegate's writes reach the caller's own Bundle even when
                        // the delegate was handed a different instance.
                        if (arg instanceof Bundle) {
                            ((Bundle) arg).putString("seen", method.getName());
                        }
                    }
                    // Only onCreateView returns something; every other method gets null, which
                    // fits their void returns.
                    return method.getName().equals("onCreateView") ? ObjectWrapper.wrap(panoramaView) : null;
                });
    }

    @Test
    public void stringHelpersDoWhatTheirCommentsSay() {
        // Each assertion pins one helper's output for a small input, so a change to any helper's
        // result fails here.
        assertEquals(10f, StringHelper.mapValue(5, 2, 3, 1), 0f);
        assertEquals("row3", StringHelper.concatInt("row", 3));
        assertEquals("ab", StringHelper.concatTwo("a", "b"));
        assertEquals("a_b", StringHelper.concatThree("a", "_", "b"));
        assertEquals("abc", StringHelper.buildString("a", "b", "c").toString());
        assertEquals("a", StringHelper.newBuilderFrom("a").toString());
        assertEquals("ab", StringHelper.newBuilderFromPair("a", "b").toString());
        // caller is appended to twice: appendTwoAndGet leaves "xab" in it, then appendViewText
        // adds the RecyclerView's toString to that same builder, which the check on
        // caller.toString() confirms.
        StringBuilder caller = new StringBuilder("x");
        assertEquals("xab", StringHelper.appendTwoAndGet(caller, "a", "b"));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        assertEquals("xab" + list, StringHelper.appendViewText(list, caller));
        assertEquals("xab" + list, caller.toString());
        androidx.fragment.app.Fragment fragment = new androidx.fragment.app.Fragment();
        assertEquals("<" + fragment + ">", StringHelper.concatFragment("<", fragment, ">"));

        // The parcel holds only a strong binder from ObjectWrapper.wrap; after rewinding to
        // position 0, readObjectWrapper must read it back so that unwrap yields the very same
        // builder.
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(ObjectWrapper.wrap(caller).asBinder());
        parcel.setDataPosition(0);
        assertSame(caller, ObjectWrapper.unwrap(StringHelper.readObjectWrapper(parcel)));

        // The form id is expected as the road code and the epoch milliseconds joined by an
        // underscore; reading the clock before and after the call checks the time part without
        // fixing its value.
        long before = System.currentTimeMillis();
        String[] formId = new CommonActivity().createFormId("R0301-01").split("_");
        assertEquals("R0301-01", formId[0]);
        long millis = Long.parseLong(formId[1]);
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
    }

    @Test
    public void panoramaLifecycleReachesTheDelegate() {
        Fragment fragment = new Fragment();
        // The fragment's arguments carry a StreetViewPanoramaOptions entry, which the onCreate
        // check expects to find copied into the Bundle the delegate receives; a Point serves
        // because any Parcelable can be stored there.
        Bundle arguments = new Bundle();
        arguments.putParcelable("StreetViewPanoramaOptions", new Point(1, 2));
        fragment.setArguments(arguments);
        zzan lifecycle = new zzan(fragment, delegate());
        // The seven argument-free lifecycle calls must each forward exactly one same-named
        // delegate call, in the same order.
        lifecycle.onStart();
        lifecycle.onResume();
        lifecycle.onPause();
        lifecycle.onStop();
        lifecycle.onLowMemory();
        lifecycle.onDestroyView();
        lifecycle.onDestroy();
        assertEquals(List.of("onStart", "onResume", "onPause", "onStop", "onLowMemory", "onDestroyView", "onDestroy"), calls);

        Bundle saved = new Bundle();
        saved.putString("mine", "kept");
        // onCreate must give the delegate a new Bundle holding both the caller's entries and the
        // fragment's options, yet the "seen" mark the delegate writes must come back into saved.
        lifecycle.onCreate(saved);
        Bundle given = (Bundle) args.get(args.size() - 1)[0];
        assertNotSame(saved, given);
        assertEquals("kept", given.getString("mine"));
        assertEquals(new Point(1, 2), given.getParcelable("StreetViewPanoramaOptions"));
        assertEquals("onCreate", saved.getString("seen"));

        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        // onCreateView passes inflater and container to the delegate wrapped in ObjectWrapper and
        // returns the delegate's view unwrapped.
        assertSame(panoramaView, lifecycle.onCreateView(inflater, container, saved));
        Object[] viewArgs = args.get(args.size() - 1);
        assertSame(inflater, ObjectWrapper.unwrap((IObjectWrapper) viewArgs[0]));
        assertSame(container, ObjectWrapper.unwrap((IObjectWrapper) viewArgs[1]));
        assertEquals("onCreateView", saved.getString("seen"));

        Activity activity = new Activity();
        // The activity reaches the delegate wrapped, while the attribute Bundle passed here
        // arrives as null.
        lifecycle.onInflate(activity, new Bundle(), saved);
        Object[] inflateArgs = args.get(args.size() - 1);
        assertSame(activity, ObjectWrapper.unwrap((IObjectWrapper) inflateArgs[0]));
        assertNull(inflateArgs[1]);
        assertEquals("onInflate", saved.getString("seen"));

        Bundle outState = new Bundle();
        // onSaveInstanceState also hands over a different Bundle, and the delegate's write still
        // lands in outState.
        lifecycle.onSaveInstanceState(outState);
        assertNotSame(outState, args.get(args.size() - 1)[0]);
        assertEquals("onSaveInstanceState", outState.getString("seen"));
    }

    @Test
    public void panoramaCallbackIsWrappedAndRemoteErrorsTurnUnchecked() {
        zzan lifecycle = new zzan(new Fragment(), delegate());
        List<StreetViewPanorama> ready = new ArrayList<>();
        OnStreetViewPanoramaReadyCallback callback = ready::add;
        lifecycle.getStreetViewPanoramaAsync(callback);
        // args.get(0) is the async request, since it is the first delegate call on this test's
        // fresh instance.
        OnStreetViewPanoramaReadyCallback given = (OnStreetViewPanoramaReadyCallback) args.get(0)[0];
        // The delegate gets a new callback object that forwards to the caller's one, as the ready
        // list shows once the panorama is delivered.
        assertNotSame(callback, given);
        StreetViewPanorama panorama = new StreetViewPanorama();
        given.onStreetViewPanoramaReady(panorama);
        assertEquals(List.of(panorama), ready);

        // From here every delegate call throws RemoteException("gone"); each of the twelve wrapper
        // methods below must rethrow it as RuntimeRemoteException with that exception as the
        // cause.
        remoteFails = true;
        Bundle state = new Bundle();
        Runnable[] each = {lifecycle::onStart, lifecycle::onResume, lifecycle::onPause, lifecycle::onStop,
                lifecycle::onLowMemory, lifecycle::onDestroyView, lifecycle::onDestroy, () -> lifecycle.onCreate(state),
                () -> lifecycle.onCreateView(null, null, state), () -> lifecycle.onInflate(null, null, state),
                () -> lifecycle.onSaveInstanceState(state), () -> lifecycle.getStreetViewPanoramaAsync(callback)};
        for (Runnable call : each) {
            try {
                call.run();
                // fail throws AssertionError, which the catch does not match, so a call that
                // returns normally fails the test.
                fail("no RuntimeRemoteException");
            } catch (RuntimeRemoteException e) {
                assertEquals("gone", e.getCause().getMessage());
            }
        }
    }
}
