package de.dalvorio.cxcommons.elf.common.layout.standard;

import de.dalvorio.cxcommons.elf.common.layout.AbstractElfLayout;
import de.dalvorio.cxcommons.elf.common.layout.standard.pattern.ConversionPart;
import de.dalvorio.cxcommons.elf.common.layout.standard.pattern.PatternFormat;
import de.dalvorio.cxcommons.elf.common.message.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A simple layout that creates the messages separated by a seperator
 * pattern. Additionally this layout can use header an footer patterns.
 *
 */
public class SimplePatternLayout extends AbstractElfLayout {

    /** The pattern for the header */
    private final PatternFormat headerPattern;

    /** The pattern for a single message */
    private final PatternFormat singleMessagePattern;

    /** The pattern for the additional separator between single messages */
    private final PatternFormat messageSeparatorPattern;

    /** The pattern for the footer */
    private final PatternFormat footerPattern;

    /** Reverse Message order flag */
    private boolean reverseMessageOrder = false;

    /** Flag to skip messages without a localized text (null) */
    private boolean skipUnlocalizedMessages = false;

    /**
     * Constructor
     *
     * @param aLineSeparator The line separator to use
     * @param aHeaderPattern the header pattern if any
     * @param aSingleMessagePattern  the single message pattern
     * @param aMessageSeparatorPattern the separator pattern between messages if any
     * @param aFooterPattern the footer pattern if any
     * @param aResourceBundleArray The resource bundle to use for localizing messages
     */
    public SimplePatternLayout(String aLineSeparator,
                               PatternFormat aHeaderPattern,
                               PatternFormat aSingleMessagePattern,
                               PatternFormat aMessageSeparatorPattern,
                               PatternFormat aFooterPattern,
                               ResourceBundle... aResourceBundleArray) {
        super(aLineSeparator, aResourceBundleArray);
        headerPattern = aHeaderPattern;
        singleMessagePattern = aSingleMessagePattern;
        messageSeparatorPattern = aMessageSeparatorPattern;
        footerPattern = aFooterPattern;
    }

    /**
     * Getter for the reverse message order flag.
     *
     * @return true to reverse the order false otherwise
     */
    public boolean isReverseMessageOrder() {
        return reverseMessageOrder;
    }

    /**
     * Setter for the reverse message order.
     *
     * @param aReverseMessageOrder the reverse message order flag
     */
    public void setReverseMessageOrder(boolean aReverseMessageOrder) {
        reverseMessageOrder = aReverseMessageOrder;
    }

    /**
     * Getter for the skip unlocalized messages flag.
     *
     * @return true to skip unlocalized messages
     */
    public boolean isSkipUnlocalizedMessages() {
        return skipUnlocalizedMessages;
    }

    /**
     * Setter for the skip unlocalized messages flag
     *
     * @param aSkipUnlocalizedMessages true to skip unlocalized messages the default value is false
     */
    public void setSkipUnlocalizedMessages(boolean aSkipUnlocalizedMessages) {
        skipUnlocalizedMessages = aSkipUnlocalizedMessages;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String format(Message... aMessageArray) {
        // The text is collected in a fresh buffer for each call, and the finished string is
        // returned.
        StringBuffer builder = new StringBuffer();

        // The flag is copied once, so the loop's start, test and step all use the same direction
        // even if the setter runs during the call.
        boolean reverse = reverseMessageOrder;

        // The header and footer are always written, even when the array is null or empty or every
        // message is skipped.
        appendNoneMessageText(builder, headerPattern);
        if (aMessageArray != null) {
            boolean first = true;
            // This walks the array forwards, or backwards when reversed. For a length of 3,
            // reversed order visits 2, 1, 0.
            for (int i = (reverse ? (aMessageArray.length - 1) : 0); (reverse ? (i >= 0) : (i < aMessageArray.length));
            i = (reverse ? (i - 1) : (i + 1))) {
                String currentMessageText = getMessageText(aMessageArray[i]);
                // Null messages and skipped messages yield null and add nothing, not even a
                // separator.
                if (currentMessageText != null) {
                    // A separator goes only between two messages that produced text, so skipped
                    // entries never leave doubled or leading separators.
                    if (!first) {
                        appendNoneMessageText(builder, messageSeparatorPattern);
                    }
                    first = false;
                    builder.append(currentMessageText);
                }
            }
        }
        appendNoneMessageText(builder, footerPattern);
        return builder.toString();
    }

    /**
     * Appends the none message part of the patter to the passed in buffer
     *
     * @param aBuffer the text buffer
     * @param aPatternFormat the pattern
     */
    private void appendNoneMessageText(StringBuffer aBuffer, PatternFormat aPatternFormat) {
        // A null pattern writes nothing. This lets the header, separator and footer be optional.
        if (aPatternFormat != null) {
            for (ConversionPart part : aPatternFormat.getConversionPartIterable()) {
                if (part != null) {
                    switch (part.getType()) {
                        case NONE:
                            aBuffer.append(part.getText());
                            break;
                        case NEWLINE:
                            aBuffer.append(getLineSeparator());
                            break;
                        case DATE:
                            aBuffer.append(getCurrentDate(part.getArgument()));
                            break;
                        // Message-specific types (KEY, KEY_NAME, LOCALIZER_KEY, MESSAGE) have no
                        // message here, so they are rejected in the header, separator and footer
                        // patterns.
                        default:
                            throw new IllegalArgumentException("Invalid pattern found for none message format");
                    }
                }
            }
        }
    }

    /**
     * Returns the formatted current date
     *
     * @param aPattern the date factory pattern
     * @return the formatted date
     */
    private static String getCurrentDate(String aPattern) {
        // A null date is replaced by the current time when formatted, so header and footer dates
        // show the moment of formatting.
        return getFormattedDate(aPattern, null);
    }

    /**
     * Returns the formatted date for the passed in timestamp in milliseconds
     *
     * @param aPattern the date factory pattern
     * @param aTimeInMilliSeconds the timestamp in milliseconds
     * @return the formatted date
     */
    private static String getFormattedDate(String aPattern, long aTimeInMilliSeconds) {
        return getFormattedDate(aPattern, new Date(aTimeInMilliSeconds));
    }

    /**
     * Returns the formatted date for the passed in date
     *
     * @param aPattern the date factory pattern
     * @param aDate the date
     * @return the formatted date
     */
    private static String getFormattedDate(String aPattern, Date aDate) {
        DateFormat formatter = null;
        // A null, empty or whitespace-only pattern falls back to the default date-time format of
        // the default locale. So "%d{}" and "%d" print the same.
        if (aPattern != null && aPattern.trim().length() > 0) {
            // A new formatter is built on every call, so no formatter instance is shared between
            // calls or threads. An invalid pattern makes this constructor throw
            // IllegalArgumentException.
            formatter = new SimpleDateFormat(aPattern, Locale.getDefault());
        } else {
            formatter = DateFormat.getDateTimeInstance();
        }
        return formatter.format((aDate == null ? new Date() : aDate));
    }

    /**
     * Returns the formatted text of the message, or null if the message is skipped.
     *
     * @param aMessage the message
     * @return the formatted message text or null
     */
    private String getMessageText(Message aMessage) {
        // This returns null for a null message, or for an unlocalized message when skipping is on.
        // The caller treats null as "omit".
        String result = null;
        if (aMessage != null) {
            String localizedMessage = getLocalizer().getLocalizedText(aMessage);
            // With skipping off, an unlocalized message still produces text through the fallbacks
            // below.
            if (!skipUnlocalizedMessages || localizedMessage != null) {
                StringBuffer messageBuffer = new StringBuffer();
                /* If no localized message is available try to take the message of the the MessageKey */
                if (localizedMessage == null && aMessage.getKey().getMessage() != null &&
                        aMessage.getKey().getMessage().length() > 0) {

                    localizedMessage = aMessage.getKey().getMessage();
                }
                /* If still no message is available create a default text */
                if (localizedMessage == null) {
                    // The last fallback wraps the localizer key. The key "abc" gives " ---abc---
                    // ", including the leading and trailing space.
                    localizedMessage = new StringBuilder(" ---")
                            .append(aMessage.getKey().getLocalizerKey())
                            .append("--- ").toString();
                }
                // Without a single-message pattern, only the resolved text is written, with no
                // key, date or line separator.
                if (singleMessagePattern != null) {
                    for (ConversionPart part : singleMessagePattern.getConversionPartIterable()) {
                        if (part != null) {
                            switch (part.getType()) {
                                case KEY:
                                    messageBuffer.append(aMessage.getKey().getKey());
                                    break;
                                case KEY_NAME:
                                    messageBuffer.append(aMessage.getKey().getKeyName());
                                    break;
                                case LOCALIZER_KEY:
                                    messageBuffer.append(aMessage.getKey().getLocalizerKey());
                                    break;
                                case MESSAGE:
                                    messageBuffer.append(localizedMessage);
                                    break;
                                case NEWLINE:
                                    messageBuffer.append(getLineSeparator());
                                    break;
                                case NONE:
                                    messageBuffer.append(part.getText());
                                    break;
                                case DATE:
                                    // Dates inside a message use the message's own timestamp, not
                                    // the current time used for the header and footer.
                                    messageBuffer.append(getFormattedDate(part.getArgument(), aMessage.getTimestamp()));
                                    break;
                                default:
                                    // This is reached only for a ConversionType constant not
                                    // listed above.
                                    throw new IllegalArgumentException("Invalid pattern found for none message format");
                            }
                        }
                    }
                } else {
                    messageBuffer.append(localizedMessage);
                }
                result = messageBuffer.toString();
            }
        }
        return result;
    }

}
