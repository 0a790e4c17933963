/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.minezo.datahandlers.windows.peformat;

class PEFileClosure
{
}
