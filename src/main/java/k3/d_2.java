/*
 * Exposes five static methods, and each passes its arguments unchanged to the same-named static
 * method of the parent class i_2 and returns that result.
 */
package k3;

import java.io.IOException;
import java.util.List;

public final class d_2 extends i_2 {
   public static <T> Iterable<T> a(c_2<? extends T> sequence) {
      return i_2.a(sequence);
   }

   public static <T> c_2<T> b(c_2<? extends T> sequence, int count) {
      return i_2.b(sequence, count);
   }

   /**
    * Declared to throw IOException, it passes all nine arguments through to i_2.e in the same
    * order.
    */
   public static String e(c_2 sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, g3.b_2 transform, int defaultsMask, Object marker) throws IOException {
      return i_2.e(sequence, separator, prefix, postfix, limit, truncated, transform, defaultsMask, marker);
   }

   public static <T, R> c_2<R> f(c_2<? extends T> sequence, g3.b_2<? super T, ? extends R> transform) {
      return i_2.f(sequence, transform);
   }

   public static <T> List<T> h(c_2<? extends T> sequence) {
      return i_2.h(sequence);
   }
}
