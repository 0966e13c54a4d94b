/*
 * Describes a named field together with a map from annotation classes to annotation instances,
 * giving value equality over both parts and a lookup of one annotation by its class.
 */
package app.descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
   public final String name;
   public final Map properties;

   public FieldDescriptor(String name, Map properties) {
      this.name = name;
      this.properties = properties;
   }

   public static FieldDescriptor of(String name) {
      // Uses the shared immutable empty map, so a descriptor built here has no annotations and
      // equals any other descriptor with the same name and an empty map.
      return new FieldDescriptor(name, Collections.EMPTY_MAP);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof FieldDescriptor)) {
         return false;
      } else {
         FieldDescriptor that = (FieldDescriptor)other;
         return this.name.equals(that.name) && this.properties.equals(that.properties);
      }
   }

   public final Annotation getAnnotation(Class type) {
      // Returns null when the map has no entry for the class; a value of another type under that
      // key fails the cast.
      return (Annotation)this.properties.get(type);
   }

   @Override
   public final int hashCode() {
      return this.name.hashCode() * 31 + this.properties.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("FieldDescriptor{name=");
      builder.append(this.name);
      builder.append(", properties=");
      builder.append(this.properties.values());
      builder.append('}');
      return builder.toString();
   }
}
