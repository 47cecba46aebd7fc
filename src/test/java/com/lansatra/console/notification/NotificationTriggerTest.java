/*
 * Drives NotificationTrigger directly with AspectEvent values and checks the per-event result
 * codes. It then checks rules wired through the AspectFactory aspects of unconnected
 * ConnectorModels. feed concatenates the code that evaluate returns for each event, so a run reads
 * as a digit string such as "0100021". firings builds a rule over a set of constraints and pushes
 * one crossing from 5 to 20 threads, so its count is 1 when the constraints allow the present
 * moment and 0 otherwise. The last tests check the threshold typed into the editor and two derived
 * aspect values.
 */
package com.lansatra.console.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.aspect.impl.CpuLoadAspect;
import com.lansatra.console.aspect.impl.CurrentTimeAspect;
import com.lansatra.console.aspect.impl.GcPerformedAspect;
import com.lansatra.console.aspect.impl.GcTimeAverageAspect;
import com.lansatra.console.aspect.impl.JvmAbsoluteCpuLoadAspect;
import com.lansatra.console.aspect.impl.JvmRelativeCpuLoadAspect;
import com.lansatra.console.aspect.impl.TotalThreadsAspect;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.model.NotificationModel;
import com.lansatra.console.notification.ui.ValueEvaluatorEditorNumberMax;
import com.lansatra.console.util.XmlToolkit;
import com.lansatra.console.widget.NumberTextField;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The trigger rules (flank, recovery, sustain, limit, null values), trigger state per aspect, and
 * the constraints keeping a rule from firing outside them.
 */
public class NotificationTriggerTest {

	/** Keeps the events handed to it */
	static class Recorder extends AbstractNotificationAction {
		/**
		 * Events in arrival order, read by index in the tests.
		 */
		final List m_events = new ArrayList();
		public void handleNotificationEvent(NotificationEvent e) {
			m_events.add(e);
		}
	}

	/**
	 * Threshold 10 on the thread count, so LOW (5) is below it and HIGH (20) is above it.
	 */
	private static NotificationTrigger trigger(int triggerOn, long sustain, long limit) {
		NotificationTrigger t = new NotificationTrigger(NotificationTypeRegistry.TOTAL_THREADS, new ValueEvaluatorNumberMax(10));
		t.setTriggerOn(triggerOn);
		t.setSustainTime(sustain);
		t.setLimitTime(limit);
		return t;
	}

	/**
	 * Times and values are paired by index, so values must have at least as many entries as times.
	 */
	private static String feed(NotificationTrigger t, long[] times, Object[] values) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < times.length; i++) {
			buf.append(t.evaluate(new AspectEvent(null, times[i], values[i])));
		}
		return buf.toString();
	}

	private static final Long LOW = new Long(5);
	private static final Long HIGH = new Long(20);

	@Test
	public void firesOncePerCrossingAndOnRecoveryOnlyWhenAsked() {
		long[] times = {0, 1, 2, 3, 4, 5, 6};
		Object[] values = {LOW, HIGH, HIGH, null, HIGH, LOW, HIGH};
		// 1 = triggered, 2 = recovered; the null pushed on disconnect changes nothing
		assertEquals("0100021", feed(trigger(3, 0, 0), times, values));
		assertEquals("0100001", feed(trigger(1, 0, 0), times, values));
		assertEquals("0000020", feed(trigger(2, 0, 0), times, values));
	}

	/**
	 * In the first run, the dip at 600 restarts the clock at 1000. So 1999 (999 ms) gives 0, 2000
	 * gives 1, and the drop at 2200 gives 2. In the second run, the crossing at 200 falls within
	 * 1000 ms of the one at 0 and is dropped, while the one at 1100 is reported.
	 */
	@Test
	public void sustainTimeAndLimitPeriod() {
		// the condition must hold 1000 ms; a dip restarts the count
		assertEquals("0000012", feed(trigger(3, 1000, 0),
				new long[] {0, 500, 600, 1000, 1999, 2000, 2200},
				new Object[] {HIGH, HIGH, LOW, HIGH, HIGH, HIGH, LOW}));
		// no two notifications within 1000 ms
		assertEquals("10001", feed(trigger(1, 0, 1000),
				new long[] {0, 100, 200, 300, 1100},
				new Object[] {HIGH, LOW, HIGH, LOW, HIGH}));
	}

	@Test
	public void oneRuleKeepsItsStatePerConnection() {
		Recorder recorder = new Recorder();
		// A null constraint holder is accepted, and the rule fires unconstrained.
		NotificationRule rule = new NotificationRule("threads", trigger(1, 0, 0), null, recorder);
		ConnectorModel a = new ConnectorModel("127.0.0.1", 1);
		ConnectorModel b = new ConnectorModel("127.0.0.1", 2);
		NotificationModel.registerRule(rule, a);
		NotificationModel.registerRule(rule, b);
		// Aspects are fetched per connection, and each keeps its own trigger state for the shared
		// rule.
		AbstractCoreAspect aspectA = (AbstractCoreAspect) AspectFactory.getAspect(TotalThreadsAspect.class, a);
		AbstractCoreAspect aspectB = (AbstractCoreAspect) AspectFactory.getAspect(TotalThreadsAspect.class, b);
		aspectA.onCoreDataChange(0, "20");
		aspectB.onCoreDataChange(0, "20");
		// a is still above 10, so its second value adds no event. That leaves two events, the
		// second from b.
		aspectA.onCoreDataChange(1, "30");
		assertEquals(2, recorder.m_events.size());
		assertSame(b, ((NotificationEvent) recorder.m_events.get(1)).getConnectorModel());
		// After the rule is unregistered from b, a fresh crossing on b (5, then 20) no longer
		// reaches the recorder.
		NotificationModel.unregisterRule(rule, b);
		aspectB.onCoreDataChange(2, "5");
		aspectB.onCoreDataChange(3, "20");
		assertEquals(2, recorder.m_events.size());
	}

	@Test
	public void constraintsKeepARuleFromFiringOutsideThem() {
		Calendar now = Calendar.getInstance();
		Date yesterday = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		boolean[] notToday = new boolean[7];
		boolean[] allDays = {true, true, true, true, true, true, true};
		// The windows are derived from the current hour and wrap with % 24. At hour 23, later runs
		// from 1:00 to 2:00 and aroundNow from 22:00 to 0:00.
		NotificationConstraint later = new NotificationConstraintTimeRange((hour + 2) % 24, 0, (hour + 3) % 24, 0);
		NotificationConstraint aroundNow = new NotificationConstraintTimeRange((hour + 23) % 24, 0, (hour + 1) % 24, 0);

		// Each set must block the crossing. The last set shows that one failing constraint blocks
		// even when another allows: every day is allowed, but the hour lies outside later.
		NotificationConstraint[][] outside = {
				{new NotificationConstraintDateRange(yesterday, yesterday)},
				{later},
				{new NotificationConstraintDayOfWeek(notToday)},
				{new NotificationConstraintDayOfWeek(allDays), later}};
		for (int i = 0; i < outside.length; i++) {
			assertEquals("constraint set " + i, 0, firings(outside[i]));
		}
		// The date range ends an hour from now, so every constraint in this set allows the present
		// moment.
		NotificationConstraint[] inside = {new NotificationConstraintDateRange(yesterday, new Date(System.currentTimeMillis() + 3600000)),
				aroundNow, new NotificationConstraintDayOfWeek(allDays)};
		assertEquals(1, firings(inside));

		// a range saved and loaded again still takes in all of its last day
		NotificationConstraintDateRange saved = new NotificationConstraintDateRange(yesterday, new Date());
		org.w3c.dom.Element node = XmlToolkit.createNewDocument().getDocumentElement();
		saved.exportToXml(node);
		NotificationConstraintDateRange loaded = new NotificationConstraintDateRange();
		loaded.initializeFromXml(node);
		assertEquals(1, firings(new NotificationConstraint[] {loaded}));
	}

	@Test
	public void maxThresholdIsTypedWithAFraction() throws Exception {
		final ValueEvaluatorEditorNumberMax editor = new ValueEvaluatorEditorNumberMax();
		// The editor's second child component is taken as the number field.
		final NumberTextField field = (NumberTextField) editor.getComponent(1);
		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.getContentPane().add(editor);
				frame.pack();
				frame.setVisible(true);
				// The field is emptied and focused on the event thread; the loop after this waits
				// up to 5 seconds for focus to arrive.
				field.setText("");
				field.requestFocus();
			}
		});
		for (int i = 0; i < 50 && !field.isFocusOwner(); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Characters are sent as KEY_TYPED events rather than through setText, so the
				// field's own key handling must accept the decimal point.
				char[] typed = "85.5".toCharArray();
				for (int i = 0; i < typed.length; i++)
					field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, typed[i]));
			}
		});
		frame.dispose();
		// The evaluator is built from the field text. 85.5 must survive without rounding, hence
		// the delta of 0.
		assertEquals(85.5, ((ValueEvaluatorNumberMax) editor.createValueEvaluator()).getMax(), 0);
	}

	/**
	 * Reads, as a double, the value of the last event that the aspect of this class published for
	 * the connection.
	 */
	private static double last(Class aspectClass, ConnectorModel cm) {
		return ((Number) AspectFactory.getAspect(aspectClass, cm).getLastAspectEvent().getValue()).doubleValue();
	}

	@Test
	public void derivedValuesThatRulesWatch() {
		ConnectorModel cm = new ConnectorModel("127.0.0.1", 3);
		// the JVM's share of all processor activity
		((AbstractCoreAspect) AspectFactory.getAspect(CpuLoadAspect.class, cm)).onCoreDataChange(0, "50.0");
		// The relative aspect is fetched before the absolute value arrives, so it already exists
		// to see that change. The result is 40 / 50 * 100 = 80.
		AspectFactory.getAspect(JvmRelativeCpuLoadAspect.class, cm);
		((AbstractCoreAspect) AspectFactory.getAspect(JvmAbsoluteCpuLoadAspect.class, cm)).onCoreDataChange(1, "40.0");
		assertEquals(80.0, last(JvmRelativeCpuLoadAspect.class, cm), 0.001);

		// the average time in GC falls as heartbeats pass without a GC
		long t = 1000000;
		AbstractCoreAspect time = (AbstractCoreAspect) AspectFactory.getAspect(CurrentTimeAspect.class, cm);
		AbstractCoreAspect gc = (AbstractCoreAspect) AspectFactory.getAspect(GcPerformedAspect.class, cm);
		// Likewise created before the heartbeat and GC events that it averages.
		AspectFactory.getAspect(GcTimeAverageAspect.class, cm);
		time.onCoreDataChange(t, "" + t);
		// GC events carry start#end. The two GCs each last 100 ms and are reported at 800 and 1600
		// ms after the first heartbeat.
		gc.onCoreDataChange(t + 800, t + "#" + (t + 100));
		gc.onCoreDataChange(t + 1600, (t + 900) + "#" + (t + 1000));
		double busy = last(GcTimeAverageAspect.class, cm);
		assertTrue("" + busy, busy > 20);
		// A heartbeat 10 seconds later, with no GC since, must lower the average below the earlier
		// reading.
		time.onCoreDataChange(t + 10000, "" + (t + 10000));
		assertTrue("" + busy, last(GcTimeAverageAspect.class, cm) < busy);
	}

	/**
	 * Only the constraints vary between calls; a fresh Recorder, rule and connection per call keep
	 * the counts apart.
	 */
	private static int firings(NotificationConstraint[] constraints) {
		NotificationConstraintHolder holder = new NotificationConstraintHolder();
		for (int i = 0; i < constraints.length; i++) {
			holder.addConstraint(constraints[i]);
		}
		Recorder recorder = new Recorder();
		NotificationRule rule = new NotificationRule("constrained", trigger(1, 0, 0), holder, recorder);
		ConnectorModel cm = new ConnectorModel("127.0.0.1", 1);
		NotificationModel.registerRule(rule, cm);
		AbstractCoreAspect aspect = (AbstractCoreAspect) AspectFactory.getAspect(TotalThreadsAspect.class, cm);
		// 5 is under the threshold of 10 and 20 is over it, so exactly one crossing reaches the
		// constraints.
		aspect.onCoreDataChange(0, "5");
		aspect.onCoreDataChange(1, "20");
		return recorder.m_events.size();
	}
}
