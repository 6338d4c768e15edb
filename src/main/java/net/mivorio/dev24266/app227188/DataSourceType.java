/*
 * Kinds of source a wrapper can record; NONE means none set.
 */
package net.mivorio.dev24266.app227188;

public enum DataSourceType
{
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI,
}
