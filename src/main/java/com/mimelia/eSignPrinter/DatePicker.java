package com.mimelia.eSignPrinter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal calendar over its owner. A click on a day picks it and closes the dialog; the constructor
 * returns once the dialog is closed.
 */
public class DatePicker {

    private JDialog dialog;
    private JPanel pnlDays = new JPanel(new GridLayout(0, 7));
    private JLabel lblMonth = new JLabel("", JLabel.CENTER);
    private Calendar month = Calendar.getInstance();
    private String pickedDate = "";

    public DatePicker(JFrame owner) {
        dialog = new JDialog(owner, "Pick a date", true);
        JButton btnPrevious = new JButton("<<");
        btnPrevious.addActionListener(evt -> showMonth(-1));
        JButton btnNext = new JButton(">>");
        btnNext.addActionListener(evt -> showMonth(1));
        JPanel pnlMonth = new JPanel(new BorderLayout());
        pnlMonth.add(btnPrevious, BorderLayout.WEST);
        pnlMonth.add(lblMonth, BorderLayout.CENTER);
        pnlMonth.add(btnNext, BorderLayout.EAST);
        dialog.add(pnlMonth, BorderLayout.NORTH);
        dialog.add(pnlDays, BorderLayout.CENTER);
        month.set(Calendar.DAY_OF_MONTH, 1);
        showMonth(0);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    /**
     * Moves the calendar by the given number of months and lays out its day buttons.
     */
    private void showMonth(int step) {
        month.add(Calendar.MONTH, step);
        lblMonth.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        pnlDays.removeAll();
        for (String dayName : new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}) {
            pnlDays.add(new JLabel(dayName, JLabel.CENTER));
        }
        for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++) {
            pnlDays.add(new JLabel());
        }
        for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            Calendar picked = (Calendar) month.clone();
            picked.set(Calendar.DAY_OF_MONTH, day);
            JButton btnDay = new JButton(String.valueOf(day));
            btnDay.addActionListener(evt -> {
                // Same pattern as SentLog's date fields, which parse it.
                pickedDate = new SimpleDateFormat("dd-MM-yyyy").format(picked.getTime());
                dialog.dispose();
            });
            pnlDays.add(btnDay);
        }
        dialog.pack();
    }

    /**
     * The picked day as dd-MM-yyyy, or "" when the dialog was closed without a pick.
     */
    public String getPickedDate() {
        return pickedDate;
    }

}
