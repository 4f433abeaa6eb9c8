/*
 * Turns a cell's string value into a date-like value of type T. convertDate checks which
 * separators the text contains, may rebuild it as a zero-padded digit string via padZero, and
 * passes text and pattern to the subclass's convert, which does the parsing. Branches are tried in
 * a fixed order, so text with both a dash and a dot takes the dash branch. The onlyDate flag,
 * fixed at construction, disables every branch that expects a time part and makes the separator
 * branch pad to eight digits.
 */
package com.welsatro.library.excel.model;

import cn.idev.excel.metadata.data.ReadCellData;
import cn.idev.excel.metadata.property.ExcelContentProperty;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 处理多种格式的date转string
 *
 */
public abstract class DateTimeToString<T> {
    /**
     * 冒号分隔符
     */
    private static final String COLON = ":";
    /**
     * 横杠分隔符
     */
    private static final String DASH = "-";
    /**
     * 斜杠分隔符
     */
    private static final String SLASH = "/";
    /**
     * 点分隔符
     */
    private static final String DOT = ".";

    /**
     * 中文年月日
     */
    private static final String ChineseDate = "年月日";

    /**
     * 中文时分秒
     */
    private static final String ChineseTime = "时分秒";

    /**
     * 单元格数据
     */
    private final ReadCellData<?> cellData;
    /**
     * 内容属性
     */
    private final ExcelContentProperty contentProperty;
    /**
     * 是否仅日期
     */
    private final boolean onlyDate;

    /**
     * @param cellData        单元格数据
     * @param contentProperty 内容属性
     */
    public DateTimeToString(ReadCellData<?> cellData, ExcelContentProperty contentProperty) {
        // Defaults to full date-time mode, so the time-bearing branches stay active.
        this(cellData, contentProperty, false);
    }

    /**
     * @param cellData        单元格数据
     * @param contentProperty 内容属性
     * @param onlyDate        是否仅日期
     */
    public DateTimeToString(ReadCellData<?> cellData, ExcelContentProperty contentProperty, boolean onlyDate) {
        this.cellData = cellData;
        this.contentProperty = contentProperty;
        this.onlyDate = onlyDate;
    }

    /**
     * 前补齐, 位数不足直接补0
     *
     * @param value    数值
     * @param onlyDate 是否仅日期
     * @return 标准化的数据
     */
    private String padZero(String[] value, boolean onlyDate) {
        // 年月日时分秒
        String[] date = new String[]{value[0], "01", "01", "00", "00", "00"};
        // 月
        if (value.length >= 2) {
            // Only pieces shorter than two characters get leading zeros, and the year is copied as
            // is. Fields missing from value keep the defaults 01, 01, 00, 00, 00, so
            // {"1990","1","1","9","5","7"} yields 19900101090507.
            date[1] = StringUtils.leftPad(value[1], 2, "0");
        }
        // 天
        if (value.length >= 3) {
            date[2] = StringUtils.leftPad(value[2], 2, "0");
        }
        // 时
        if (value.length >= 4) {
            date[3] = StringUtils.leftPad(value[3], 2, "0");
        }
        // 分
        if (value.length >= 5) {
            date[4] = StringUtils.leftPad(value[4], 2, "0");
        }
        // 秒
        if (value.length >= 6) {
            date[5] = StringUtils.leftPad(value[5], 2, "0");
        }
        // In date-only mode only year, month and day are joined with no separator, giving a
        // yyyyMMdd string such as 19900101.
        if (onlyDate) {
            date = new String[]{date[0], date[1], date[2]};
            return StringUtils.join(date);
        }
        return StringUtils.join(date);
    }

    /**
     * 子类实现转换逻辑
     *
     * @param stringValue String值
     * @param dateFormat  日期格式
     */
    protected abstract T convert(String stringValue, String dateFormat);

    /**
     * 转换逻辑
     *
     */
    public T convertDate() {
        // 拿出值
        String cellValue = cellData.getStringValue();
        // 先验证是否有值
        if (StringUtils.isBlank(cellValue)) {
            // Blank or null text returns null before any parsing, so the converters' year checks
            // are skipped for empty cells.
            return null;
        }

        // 年月日 时分秒
        if (cellValue.contains(COLON) && cellValue.contains(DASH) && !onlyDate) {
            // 先验证是否需要补位, 格式可以使用1990-1-01 9:19:19也可以使用1990-01-01 09:09:09这种格式
            String[] vals = cellValue.split(" ");
            // Padding happens only when a single space splits the value into exactly two parts.
            // Otherwise, for example with two spaces between date and time, the raw text goes to
            // the strict pattern.
            if (vals.length == 2) {
                String[] date = vals[0].split(DASH);
                String[] time = vals[1].split(COLON);
                // For example, 1990-1-01 9:19:19 becomes 19900101091919.
                return convert(padZero(ArrayUtils.addAll(date, time), false), "yyyyMMddHHmmss");
            }
            return convert(cellValue, "yyyy-MM-dd HH:mm:ss");
        }
        // 年月日 时分秒
        if (cellValue.contains(COLON) && cellValue.contains(SLASH) && !onlyDate) {
            // 先验证是否需要补位, 格式可以使用1990/1/01 9:19:19也可以使用1990/01/01 09:09:09这种格式
            String[] vals = cellValue.split(" ");
            if (vals.length == 2) {
                String[] date = vals[0].split(SLASH);
                String[] time = vals[1].split(COLON);
                return convert(padZero(ArrayUtils.addAll(date, time), false), "yyyyMMddHHmmss");
            }
            return convert(cellValue, "yyyy/MM/dd HH:mm:ss");
        }
        // 年月日 时分秒
        if (cellValue.contains(COLON) && cellValue.contains(DOT) && !onlyDate) {
            // 先验证是否需要补位, 格式可以使用1990.1.01 9:19:19也可以使用1990.01.01 09:09:09这种格式
            String[] vals = cellValue.split(" ");
            if (vals.length == 2) {
                // split takes a regular expression, so the dot must be escaped; an unescaped dot
                // would match every character.
                String[] date = vals[0].split("\\.");
                String[] time = vals[1].split(COLON);
                return convert(padZero(ArrayUtils.addAll(date, time), false), "yyyyMMddHHmmss");
            }
            return convert(cellValue, "yyyy.MM.dd HH:mm:ss");
        }

        // 年月日, 格式是yyyy-MM-dd, yyyy/MM/dd
        if (cellValue.contains(DASH) || cellValue.contains(SLASH) || cellValue.contains(DOT)) {
            // This branch is also reached in date-only mode when the text has a colon. The first
            // separator found, checked in the order dash, slash, dot, decides the split, so
            // 2024/3/5 becomes 20240305 in date-only mode and 20240305000000 otherwise.
            String v = "";
            // 补位
            if (cellValue.contains(DASH)) {
                v = padZero(cellValue.split(DASH), onlyDate);
            } else if (cellValue.contains(SLASH)) {
                v = padZero(cellValue.split(SLASH), onlyDate);
            } else if (cellValue.contains(DOT)) {
                v = padZero(cellValue.split("\\."), onlyDate);
            }
            if (onlyDate) {
                return convert(v, "yyyyMMdd");
            } else {
                return convert(v, "yyyyMMddHHmmss");
            }
        }

        // 中文年月日 中文时分秒
        if (StringUtils.containsAny(cellValue, ChineseTime) && !onlyDate) {
            // Any one of the characters 时, 分 or 秒 selects this branch. With exactly two
            // space-separated parts, each field is cut out at its Chinese marker, so 2024年3月5日
            // 9时8分7秒 becomes 20240305090807.
            String[] vals = cellValue.split(" ");
            if (vals.length == 2) {
                String[] temp = vals[0].split("年");
                String year = temp[0];
                temp = temp[1].split("月");
                String month = temp[0];
                String day = temp[1].replace("日", "");
                temp = vals[1].split("时");
                String hour = temp[0];
                temp = temp[1].split("分");
                String minute = temp[0];
                String second = temp[1].replace("秒", "");

                return convert(
                        padZero(ArrayUtils.addAll(
                                new String[]{
                                        year
                                },
                                new String[]{
                                        month, day, hour, minute, second
                                }
                        ), false), "yyyyMMddHHmmss");
            }
            // Without exactly one space, the text goes unpadded to the full Chinese pattern.
            return convert(cellValue, "yyyy年MM月dd日 HH时mm分ss秒");
        }

        // 中文年月日
        if (StringUtils.containsAny(cellValue, ChineseDate)) {
            // 分年月日和年月两种情况
            boolean containsChar = StringUtils.containsNone(cellValue, "日");
            String[] vals;
            String[] temp;
            String year, month, day;
            // containsChar is true when the text lacks 日, which selects the year-month form. Only
            // the part before the space is read, and padding defaults the day to 01 and the time
            // to 00, so year 2024 and month 3 give 20240301000000.
            if (containsChar) {
                vals = cellValue.split(" ");
                if (vals.length == 2) {
                    temp = vals[0].split("年");
                    year = temp[0];
                    month = temp[1].replace("月", "");
                    return convert(
                            padZero(ArrayUtils.addAll(new String[]{year},
                                    new String[]{
                                            month
                                    }), false), "yyyyMMddHHmmss");
                }
                // A value that does not split into exactly two parts, such as 2024年03月, is parsed
                // directly against yyyy年MM月.
                return convert(cellValue, "yyyy年MM月");
            } else {
                vals = cellValue.split(" ");
                if (vals.length == 2) {
                    temp = vals[0].split("年");
                    year = temp[0];
                    temp = temp[1].split("月");
                    month = temp[0];
                    day = temp[1].replace("日", "");
                    // Both Chinese-date paths pad with onlyDate false even in date-only mode, so
                    // the subclass receives the 14-digit pattern here.
                    return convert(
                            padZero(ArrayUtils.addAll(new String[]{year},
                                    new String[]{
                                            month, day
                                    }), false), "yyyyMMddHHmmss");
                }
                return convert(cellValue, "yyyy年MM月dd日");
            }
        }
        // When no separator is recognized, the raw text and a null format go to convert, leaving
        // interpretation to the subclass's parser.
        return convert(cellData.getStringValue(), null);
    }
}
