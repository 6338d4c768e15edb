/*
 * A final BaseItem subclass that declares no further fields or methods.
 */
package net.mivorio.dev24266.app227188;

public final class DefaultTabItem extends BaseItem
{
}
