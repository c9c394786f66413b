package torn.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * A month grid in which a day is picked. The arrows move between months; a double click on a day
 * accepts it through the Delegate.
 */
public class CalendarEditor extends JPanel {

    public interface Delegate {
        void dateAccepted(Date date);
    }

    private Calendar calendar = Calendar.getInstance();
    /** The picked day, at the start of that day. */
    private Date date;
    private Delegate delegate;

    private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
    private final JPanel grid = new JPanel(new GridLayout(0, 7, 1, 1));
    private ButtonGroup days;

    public CalendarEditor() {
        super(new BorderLayout(0, 4));
        JPanel header = new JPanel(new BorderLayout());
        header.add(createArrow("<", -1), BorderLayout.WEST);
        header.add(monthLabel, BorderLayout.CENTER);
        header.add(createArrow(">", +1), BorderLayout.EAST);
        add(header, BorderLayout.NORTH);
        add(grid, BorderLayout.CENTER);
        setDate(new Date());
    }

    private JButton createArrow(String text, final int months) {
        JButton button = new JButton(text);
        button.setFocusable(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                calendar.setTime(date);
                calendar.add(Calendar.MONTH, months);
                setDate(calendar.getTime());
            }
        });
        return button;
    }

    /**
     * The calendar whose time zone, locale rules and first day of the week the grid follows. It is
     * copied, so the caller's calendar is never changed.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
        setDate(date);
    }

    public void setDate(Date date) {
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.date = calendar.getTime();
        rebuild();
    }

    public Date getDate() {
        return date;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Fills the grid with the month of the picked day. */
    private void rebuild() {
        SimpleDateFormat title = new SimpleDateFormat("MMMM yyyy");
        title.setTimeZone(calendar.getTimeZone());
        monthLabel.setText(title.format(date));
        grid.removeAll();
        days = new ButtonGroup();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int first = calendar.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++)
            grid.add(new JLabel(names[(first - 1 + i) % 7 + 1], SwingConstants.CENTER));

        calendar.setTime(date);
        int picked = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int blanks = (calendar.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
        for (int i = 0; i < blanks; i++)
            grid.add(new JLabel());
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= count; day++)
            grid.add(createDay(day, day == picked));
        revalidate();
        repaint();
    }

    private JToggleButton createDay(final int day, boolean selected) {
        JToggleButton button = new JToggleButton(String.valueOf(day), selected);
        button.setFocusable(false);
        days.add(button);
        // The grid stays as it is, so the second click of a double click finds the same button.
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                calendar.setTime(date);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                date = calendar.getTime();
            }
        });
        button.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && delegate != null)
                    delegate.dateAccepted(date);
            }
        });
        return button;
    }
}
