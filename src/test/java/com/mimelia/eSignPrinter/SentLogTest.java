/*
 * Tests the SentLog window on the Swing event thread, reading its private fields by reflection.
 * Before each test, the log file is overwritten with three tab-separated lines dated today, 10
 * days ago and 40 days ago, and then the window is shown. After each test, the file's old bytes
 * are written back, or the file is deleted if there was none.
 */
package com.mimelia.eSignPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Drives the real window (it needs a display: xvfb-run) over a SentLog.txt written here. There is
 * one shared window, so the test of how it opens runs first, by name.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SentLogTest {

    private Path sentLog = Path.of("/Applications/eSignPrinter/SentLog.txt");
    private byte[] before;
    /**
     * Kept so that a test can compare a table row with the fields of this line.
     */
    private String today = line(0, "anna", "Lease", "S1", "lease.pdf");
    private SentLog form;

    @Before
    public void writeSentLog() throws Exception {
        // Null marks that there was no file, which tells restoreSentLog to delete rather than
        // rewrite.
        before = Files.exists(sentLog) ? Files.readAllBytes(sentLog) : null;
        Files.createDirectories(sentLog.getParent());
        Files.write(sentLog, (today + line(-10, "ben", "Loan", "S2", "loan.pdf")
                + line(-40, "cara", "Deed", "S3", "deed.pdf")).getBytes());
        // The window is shown before form is read, because invokeAndWait returns only after
        // ShowForm has run.
        onEdt(() -> SentLog.GetInstance().ShowForm());
        form = SentLog.GetInstance();
    }

    @After
    public void restoreSentLog() throws Exception {
        if (before != null) {
            Files.write(sentLog, before);
        } else {
            Files.delete(sentLog);
        }
    }

    private static String line(int days, String... fields) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        // For example, line(-10, "ben", "Loan", "S2", "loan.pdf") gives the date and time from 10
        // days ago, then the four fields, joined by tabs and ended by a newline.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(cal.getTime()) + "\t" + String.join("\t", fields) + "\n";
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        // getDeclaredField sees only fields that SentLog declares itself, and a wrong name throws
        // NoSuchFieldException.
        Field field = SentLog.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(form);
    }

    private static void onEdt(Runnable action) throws Exception {
        // invokeAndWait blocks until the action has run, so the assertions after it see its
        // effects.
        SwingUtilities.invokeAndWait(action);
    }

    private void range(int index) throws Exception {
        JComboBox<?> cboRange = field("cboRange");
        onEdt(() -> cboRange.setSelectedIndex(index));
    }

    private String count() throws Exception {
        return this.<JLabel>field("lblNumberOfLogs").getText();
    }

    /**
     * Chooses "Specific dates" over the last week, and hands back the From field.
     */
    private JTextField specificDates() throws Exception {
        // The window is shared, so going through index 1 first gives the same starting range
        // whatever an earlier test left selected.
        range(1);
        range(4);
        return field("dtpFromTxt");
    }

    /**
     * Clicks a picker button, then does what is asked with the calendar that opens.
     */
    private void pick(String button, java.util.function.Consumer<JDialog> inDialog) throws Exception {
        JButton picker = field(button);
        // invokeLater is used because the click opens a modal calendar whose constructor blocks
        // until it closes, and waiting for it would hang this thread.
        SwingUtilities.invokeLater(picker::doClick);
        JDialog dialog = null;
        // Polls up to 100 times, 50 ms apart (about 5 seconds), for a showing dialog.
        for (int tries = 0; dialog == null && tries < 100; tries++) {
            Thread.sleep(50);
            dialog = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).findFirst().orElse(null);
        }
        assertNotNull("no calendar opened", dialog);
        JDialog calendar = dialog;
        onEdt(() -> inDialog.accept(calendar));
        // The empty task lets the picker's click handler, which resumes once the modal calendar
        // closes, finish before the caller asserts.
        onEdt(() -> { });
    }

    private static void click(Container container, String text) {
        for (Component component : container.getComponents()) {
            // The text must match exactly, so "1" does not click "10" or "11"; the search goes
            // depth first through nested containers.
            if (component instanceof AbstractButton && ((AbstractButton) component).getText().equals(text)) {
                ((AbstractButton) component).doClick();
                return;
            }
            if (component instanceof Container) {
                click((Container) component, text);
            }
        }
    }

    @Test
    public void opensOnLastWeekAndListsItsDocumentsInFiveColumns() throws Exception {
        assertTrue(form.isShowing());
        assertEquals("Last 1 week", this.<JComboBox<?>>field("cboRange").getSelectedItem());
        JTable dgvLog = field("dgvLog");
        // Only today's line falls within the last week.
        assertEquals(1, dgvLog.getRowCount());
        // Each of the five columns is expected to hold the line's field as written, the date text
        // included.
        String[] fields = today.trim().split("\t");
        for (int column = 0; column < 5; column++) {
            assertEquals(fields[column], dgvLog.getValueAt(0, column));
        }
        assertTrue(count().endsWith(" 1"));

        // The test expects index 3 to take in the line from 10 days ago but not the one from 40
        // days ago.
        range(3);
        assertEquals(2, dgvLog.getRowCount());
        assertTrue(count().endsWith(" 2"));
    }

    @Test
    public void refreshRereadsTheFileAndCloseKeepsTheWindow() throws Exception {
        range(0);
        // The new line shows only after Refresh rereads the file.
        Files.write(sentLog, line(0, "dan", "Will", "S4", "will.pdf").getBytes(), StandardOpenOption.APPEND);
        onEdt(() -> click(form.getContentPane(), "Refresh"));
        assertTrue(count().endsWith(" 2"));

        onEdt(() -> click(form.getContentPane(), "Close"));
        // Close disposes of the window, yet GetInstance still returns the same object, and
        // ShowForm shows it again.
        assertTrue(!form.isDisplayable());
        onEdt(() -> SentLog.GetInstance().ShowForm());
        assertSame(form, SentLog.GetInstance());
        assertTrue(form.isShowing());
    }

    @Test
    public void specificDatesTakesThePickedDay() throws Exception {
        JTextField dtpFromTxt = specificDates();
        pick("dtpFrombtn", calendar -> click(calendar.getContentPane(), "1"));
        // The calendar opens on the current month, so its day 1 gives the first of this month in
        // dd-MM-yyyy.
        assertEquals(new SimpleDateFormat("01-MM-yyyy").format(new Date()), dtpFromTxt.getText());
    }

    @Test
    public void picksThatWouldEndBeforeTheyStartOrNeverCameChangeNothing() throws Exception {
        JTextField dtpFromTxt = specificDates();
        String from = dtpFromTxt.getText();
        pick("dtpFrombtn", calendar -> {
            // ">>" moves to next month, so the From date would come after the end of the range,
            // and the field is expected to keep its text.
            click(calendar.getContentPane(), ">>");
            click(calendar.getContentPane(), "1");
        });
        assertEquals(from, dtpFromTxt.getText());

        // Closing without a pick leaves the picked date empty, which must not change the field.
        pick("dtpFrombtn", calendar -> calendar.dispatchEvent(new WindowEvent(calendar, WindowEvent.WINDOW_CLOSING)));
        assertEquals(from, dtpFromTxt.getText());
    }
}
