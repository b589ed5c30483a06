package com.calvotro.imoney.presenter;

/**
 * Evaluates what the converter keyboard types: numbers with '.', and + - × ÷, where × and ÷ come
 * before + and -. A leading + or - signs the number after it.
 * Unfinished input is read as far as it goes: a trailing operator is left out ("12+" gives 12,
 * "12×" gives 12), and empty input gives 0. Input that cannot be read (a number such as "1.2.",
 * two operators such as "2×÷3", any other character) and a division by zero give 0, the same
 * amount the converter saves for text that is not a number.
 */
public class Calculator {

    private String src;
    private int pos;
    // a number was expected but the input had ended
    private boolean missing;
    // the input cannot be read
    private boolean broken;
    private double res;

    public Calculator() {
    }

    public void setSrc(String src) {
        this.src = src == null ? "" : src;
        this.pos = 0;
        this.missing = false;
        this.broken = false;

        double value = expression();
        if (broken || pos < this.src.length()) {
            value = 0;
        }
        this.res = value;
    }

    public double getRes() {
        return res;
    }

    // term { (+|-) term }
    private double expression() {
        double value = term();
        while (!missing && !broken && pos < src.length()) {
            char op = src.charAt(pos);
            if (op != '+' && op != '-') {
                break;
            }
            pos++;
            double right = term();
            if (missing) {
                break;
            }
            value = op == '+' ? value + right : value - right;
        }
        return value;
    }

    // number { (×|÷) number }
    private double term() {
        double value = number();
        while (!missing && !broken && pos < src.length()) {
            char op = src.charAt(pos);
            if (op != '×' && op != '÷') {
                break;
            }
            pos++;
            double right = number();
            if (missing) {
                break;
            }
            if (op == '×') {
                value = value * right;
            } else if (right == 0) {
                broken = true;
            } else {
                value = value / right;
            }
        }
        return value;
    }

    // [+|-]... digits and '.', with the exponent String.valueOf(double) may write ("1.0E10")
    private double number() {
        int sign = 1;
        while (pos < src.length() && (src.charAt(pos) == '+' || src.charAt(pos) == '-')) {
            if (src.charAt(pos) == '-') {
                sign = -sign;
            }
            pos++;
        }

        int start = pos;
        while (pos < src.length() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.')) {
            pos++;
        }
        if (pos > start && pos < src.length() && src.charAt(pos) == 'E') {
            pos++;
            if (pos < src.length() && src.charAt(pos) == '-') {
                pos++;
            }
            while (pos < src.length() && Character.isDigit(src.charAt(pos))) {
                pos++;
            }
        }

        if (pos == start) {
            if (pos >= src.length()) {
                missing = true;
            } else {
                broken = true;
            }
            return 0;
        }

        try {
            return sign * Double.parseDouble(src.substring(start, pos));
        } catch (NumberFormatException e) {
            broken = true;
            return 0;
        }
    }
}
