package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date and time fields backed by a calendar and a time zone. It extends raw Comparable, so
 * compareTo takes any Object.
 */
public interface DateTimeFields extends Comparable {

    boolean isValid();

    /**
     * Returns the millisecond part of this time
     */
    int getMillisecond();

    /**
     * Sets the second part of this time
     */
    void setSecond(int second);

    /**
     * Returns the second part of this time
     */
    int getSecond();

    /**
     * Returns the minute part of this time
     */
    int getMinute();

    /**
     * Sets the minute part of this time
     */
    void setMinute(int minute);

    /**
     * Returns the hour part of this time
     */
    int getHour();

    /**
     * Sets the hour part of this time
     */
    void setHour(int hour);

    /**
     * Returns the day-of-month of this time
     */
    int getDay();

    /**
     * Sets the day-of-month part of this time
     */
    void setDay(int day);

    /**
     * Returns the month part of this time
     */
    int getMonth();

    /**
     * Sets the month part of this time
     */
    void setMonth(int month);

    /**
     * Returns the year part of this time
     */
    int getYear();

    /**
     * Sets the year part of this time
     */
    void setYear(int year);

    /**
     * Sets the day of the week.
     */
    void setDayOfWeek(int day);

    /**
     * Whether daylight saving applies at this time in the model's time zone.
     */
    boolean isDaylightTime();

    /**
     * Returns the {@link TimeZone} of this model.
     */
    TimeZone getTimeZone();

    /**
     * Sets the time zone of this model.
     */
    void setTimeZone(TimeZone tz);

    boolean isLenient();

    /**
     * The calendar behind these fields.
     */
    Calendar getCalendar();

}
