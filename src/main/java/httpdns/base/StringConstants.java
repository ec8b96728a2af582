package httpdns.base;

/**
 * 字符串常量
 *
 */
public interface StringConstants {

    /**
     * 空字符串数组
     */
    String[] EMPTY = new String[]{};

}
