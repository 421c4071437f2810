/*
 * Shows a window listing the lines of a tab-separated sent log whose day falls in a chosen range.
 * One frame is shared through GetInstance, which builds it on first use and sets _reloadData so
 * the next ShowForm refills the table. Building runs initComponents, prepareUi, then SentLog_Load,
 * whose selection of "Last 1 week" fires cboRangeActionPerformed. That handler and the two date
 * pickers write the dd-MM-yyyy range into read-only text fields and call FillData, which rereads
 * the whole file and keeps lines inside the range, both ends included.
 */
package com.mimelia.eSignPrinter;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class SentLog extends javax.swing.JFrame {
    
    /**
     * One format serves the two range fields and the day at the start of each log line, so all
     * three must keep the dd-MM-yyyy form.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    
    /**
     * One sent document a line: Sent Time (dd-MM-yyyy HH:mm), User Name, Transaction Title,
     * Session ID and Files, separated by tabs.
     */
    String pathToSentLog = "/Applications/eSignPrinter/SentLog.txt";
    
    /**
     * GetInstance hands out this one frame. It stays referenced after dispose, so after Close a
     * later GetInstance returns the same frame.
     */
    private static SentLog _sentLogForm;
    private static Object _syncObj=new Object();
    /**
     * GetInstance sets this, and so does the end of each range change; ShowForm refills the table
     * only while it is true and then clears it.
     */
    private static boolean _reloadData = false;
    
    public static void main(String[] args) {
        // The constructor already shows the frame, so ShowForm here finds it visible with
        // _reloadData set and loads the table a second time.
        java.awt.EventQueue.invokeLater(() -> SentLog.GetInstance().ShowForm());
    }
    
    public SentLog() {
        initComponents();
        setVisible(true);
        prepareUi();
        SentLog_Load();
        
    }
    private void prepareUi() {
        setLocation(300, 200);
        dtpFromTxt.setEditable(false);
         dtpToTxt.setEditable(false);
         dtpFromTxt.setText(dateFormat.format(new Date()));
        dtpToTxt.setText(dateFormat.format(new Date()));
        
    }
    
    /**
     * Synchronized on the class, so concurrent first calls build only one frame.
     */
    public static synchronized SentLog GetInstance(){
        if(_sentLogForm==null){
            _sentLogForm=new SentLog();
        }
        _reloadData=true;
        return _sentLogForm;
    }
      
   
    private void SentLog_Load() {
       
        // Items and columns are added only while the combo box is empty, so a second call just
        // resets the range.
        if (cboRange.getItemCount() == 0) {

            cboRange.addItem("Today");
            cboRange.addItem("Last 1 week");
            cboRange.addItem("Last 2 weeks");
            cboRange.addItem("Last 1 month");
            cboRange.addItem("Specific dates");

           
            // The no-argument TableColumn reads model column 0 and the others read 1 to 4,
            // matching the five tab fields in log order.
            TableColumn firstCol = new TableColumn();
            firstCol.setHeaderValue("Sent Time");            
            firstCol.setResizable(true);
            firstCol.setWidth(50);
            
            TableColumn secondCol = new TableColumn(1);
            secondCol.setHeaderValue("User Name");           
            secondCol.setResizable(true);
            secondCol.setWidth(80);
            
            TableColumn thirdCol = new TableColumn(2);
            thirdCol.setHeaderValue("Transaction Title");            
            thirdCol.setResizable(true);
            thirdCol.setWidth(40);
            
            TableColumn fourthCol = new TableColumn(3);
            fourthCol.setHeaderValue("Session ID");            
            fourthCol.setResizable(true);
            fourthCol.setWidth(40);
            
             TableColumn fifthCol = new TableColumn(4);
            fifthCol.setHeaderValue("Files");            
            fifthCol.setResizable(true);
            fifthCol.setWidth(40);
            
            DefaultTableColumnModel myCols = new DefaultTableColumnModel();
            myCols.addColumn(firstCol);
            myCols.addColumn(secondCol);
            myCols.addColumn(thirdCol);
            myCols.addColumn(fourthCol);
            myCols.addColumn(fifthCol);
            dgvLog.setColumnModel(myCols);
            DefaultTableModel tableModel = (DefaultTableModel) dgvLog.getModel();
            dgvLog.setModel(tableModel);

        }

        // Changing the selection fires cboRangeActionPerformed, which sets the one-week range and
        // fills the table.
        cboRange.setSelectedIndex(1);
    }

    private void FillData() {
        DefaultTableModel tableModel = (DefaultTableModel) dgvLog.getModel();
        // Rows are cleared first, so each call shows just the current range. Any exception, such
        // as a missing file or a line without a readable day, ends the loop. Rows added before it
        // stay, and the count below includes only them.
        tableModel.setRowCount(0);
        try {
            Date dateFrom = dateFormat.parse(dtpFromTxt.getText());
            Date dateTo = dateFormat.parse(dtpToTxt.getText());
            for (String line : Files.readAllLines(Paths.get(pathToSentLog))) {
                String[] fields = line.split("\t");
                // Only the day of the Sent Time is read, so both range ends count in full.
                Date sentDay = dateFormat.parse(fields[0]);
                // Keeping a line only when its day is neither before From nor after To keeps days
                // equal to either end; with From and To both today, today's lines are shown.
                if (!sentDay.before(dateFrom) && !sentDay.after(dateTo)) {
                    tableModel.addRow(fields);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lblNumberOfLogs.setText("Number of documents sent : " + tableModel.getRowCount());
    }
    
    public void ShowForm() {
        // A hidden frame, including one closed with Close, is shown again without FillData and
        // keeps _reloadData set.
        if (isVisible()) {
            if (_reloadData) {
                FillData();
                _reloadData = false;
            }
            toFront();
            
        } else {
            setVisible(true);
        }

    }
       
    @SuppressWarnings("unchecked")
    
    private void initComponents() {

        lblNumberOfLogs = new javax.swing.JLabel();
        btnRefresh = new javax.swing.JButton();
        btnClose = new javax.swing.JButton();
        label1 = new javax.swing.JLabel();
        cboRange = new javax.swing.JComboBox<>();
        lblFrom = new javax.swing.JLabel();
        lblTo = new javax.swing.JLabel();
        dtpFrombtn = new javax.swing.JButton();
        dtpTobtn = new javax.swing.JButton();
        dtpFromTxt = new javax.swing.JTextField();
        dtpToTxt = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        dgvLog = new javax.swing.JTable();

        // Closing the window with its title-bar button ends the program, while the Close button
        // only disposes the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("eSignPrinter - Document Sent Log");
        setResizable(false);
        // AbsoluteConstraints take x, y, width and height in pixels, and -1 keeps the component's
        // preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblNumberOfLogs.setText("lblNumberOfLogs");
        getContentPane().add(lblNumberOfLogs, new org.netbeans.lib.awtextra.AbsoluteConstraints(16, 413, 470, 40));

        btnRefresh.setText("Refresh");
        btnRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRefreshActionPerformed(evt);
            }
        });
        getContentPane().add(btnRefresh, new org.netbeans.lib.awtextra.AbsoluteConstraints(550, 420, -1, -1));

        btnClose.setText("Close");
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });
        getContentPane().add(btnClose, new org.netbeans.lib.awtextra.AbsoluteConstraints(650, 420, 71, -1));

        label1.setText("View mail sent log for :");
        getContentPane().add(label1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 130, -1));

        cboRange.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cboRangeActionPerformed(evt);
            }
        });
        getContentPane().add(cboRange, new org.netbeans.lib.awtextra.AbsoluteConstraints(145, 8, 140, 21));

        lblFrom.setText("Select dates from");
        getContentPane().add(lblFrom, new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 10, -1, -1));

        lblTo.setText("to");
        getContentPane().add(lblTo, new org.netbeans.lib.awtextra.AbsoluteConstraints(550, 10, -1, -1));

        dtpFrombtn.setText("jButton1");
        dtpFrombtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dtpFrombtnActionPerformed(evt);
            }
        });
        getContentPane().add(dtpFrombtn, new org.netbeans.lib.awtextra.AbsoluteConstraints(515, 10, 20, 20));

        dtpTobtn.setText("jButton2");
        dtpTobtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dtpTobtnActionPerformed(evt);
            }
        });
        getContentPane().add(dtpTobtn, new org.netbeans.lib.awtextra.AbsoluteConstraints(690, 10, 20, 20));
        getContentPane().add(dtpFromTxt, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 10, 110, -1));
        getContentPane().add(dtpToTxt, new org.netbeans.lib.awtextra.AbsoluteConstraints(570, 10, 120, -1));

        // Without this, each setModel call, including the one in SentLog_Load, would rebuild
        // columns from the model's five "Title" headers and drop the five set there.
        dgvLog.setAutoCreateColumnsFromModel(false);
        dgvLog.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4", "Title 5"
            }
        ));
        jScrollPane1.setViewportView(dgvLog);

        getContentPane().add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 710, 350));

        pack();
    }
        
    private void dtpFrombtnActionPerformed(ActionEvent evt) {
        try {
            String date = new DatePicker(this).getPickedDate();
            Date dateFrom = dateFormat.parse(date);
            Date dateTo = dateFormat.parse(dtpToTxt.getText());
            // The new From day is kept only when it is not after To; equal days are allowed. An
            // empty pick makes parse throw first, so the catch leaves both fields as they were.
            if (!date.equals("") && !dateFrom.after(dateTo)) {
                dtpFromTxt.setText(date);
                FillData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dtpTobtnActionPerformed(ActionEvent evt) {

        try {
            String date = new DatePicker(this).getPickedDate();
            Date dateFrom = dateFormat.parse(dtpFromTxt.getText());
            Date dateTo = dateFormat.parse(date);
            // This works like the From picker: the new To day must not be before From.
            if (!date.equals("") && !dateFrom.after(dateTo)) {
                dtpToTxt.setText(date);
                FillData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void btnRefreshActionPerformed(ActionEvent evt) {
        FillData();
    }

    private void btnCloseActionPerformed(ActionEvent evt) {
        
        // dispose hides and releases the frame without exiting, and the static instance still
        // points to it.
        dispose();
       
    }

    private void cboRangeActionPerformed(java.awt.event.ActionEvent evt) {
       // Both picker buttons are disabled on every change, so only "Specific dates" leaves them
       // usable.
       dtpFrombtn.setEnabled(false);
         dtpTobtn.setEnabled(false);
         _reloadData = false;
        switch (cboRange.getSelectedIndex()) {
            case 0: {
                dtpFromTxt.setText(dateFormat.format(new Date()));
                dtpToTxt.setText(dateFormat.format(new Date()));
                break;
            }
            case 1: {
                Calendar cal1 = Calendar.getInstance();
                // This counts back 7 days from now, so with both ends included the range covers 8
                // calendar days.
                cal1.add(Calendar.DATE, -7);
                dtpFromTxt.setText(dateFormat.format(cal1.getTime()));
                dtpToTxt.setText(dateFormat.format(new Date()));
                break;
            }
            case 2: {
                Calendar cal2 = Calendar.getInstance();
                cal2.add(Calendar.DATE, -14);
                dtpFromTxt.setText(dateFormat.format(cal2.getTime()));
                dtpToTxt.setText(dateFormat.format(new Date()));
                break;
            }
           
            case 3: {
                Calendar cal3 = Calendar.getInstance();
                // Calendar keeps the day of month where it can and clamps it to the last day of a
                // shorter month, so the 31st gives the 30th of a 30-day month.
                cal3.add(Calendar.MONTH, -1);
                dtpFromTxt.setText(dateFormat.format(cal3.getTime()));
                dtpToTxt.setText(dateFormat.format(new Date()));
                break;

            }
            case 4: {
                // The text fields keep the range shown before, and FillData below runs with it
                // until a picker changes a field.
                dtpFrombtn.setEnabled(true);
                dtpTobtn.setEnabled(true);
                       break;
            }
            default:
                dtpFromTxt.setText(dateFormat.format(new Date()));
                dtpToTxt.setText(dateFormat.format(new Date()));


        }
        // Left true, so a later ShowForm on the visible frame reads the file again even though
        // FillData runs just below.
        _reloadData = true;
        FillData();

    }

    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnRefresh;
    private javax.swing.JComboBox cboRange;
    private javax.swing.JTable dgvLog;
    private javax.swing.JTextField dtpFromTxt;
    private javax.swing.JButton dtpFrombtn;
    private javax.swing.JTextField dtpToTxt;
    private javax.swing.JButton dtpTobtn;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel label1;
    private javax.swing.JLabel lblFrom;
    private javax.swing.JLabel lblNumberOfLogs;
    private javax.swing.JLabel lblTo;
   
    
    
}
