// Stand-in for Flutter's FlutterEngine: it runs no Dart, and holds the messenger of the Dart side's calls.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

/**
 * Flutter's constructor needs a Context.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }
}
