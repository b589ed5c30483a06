/*
 * Empty class with no fields; an instance signals by its type alone.
 */
package com.calvotro.imoney.models;

public class MessageCustomChange {
}
