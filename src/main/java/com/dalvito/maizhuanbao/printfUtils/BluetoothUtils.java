/*
 * Declares BluetoothUtils, a public class with no fields or methods.
 */
package com.dalvito.maizhuanbao.printfUtils;

public class BluetoothUtils {
}
