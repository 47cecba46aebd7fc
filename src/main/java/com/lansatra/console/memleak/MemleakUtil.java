/*
 * Converts JVM type descriptors into Java source-style type names for display in the memory leak
 * dialogs. Array descriptors are unwrapped one dimension per recursive call, with "[]" added for
 * each. Object arrays lose their "L" prefix and ";" terminator. Primitive element codes are
 * replaced by keyword names.
 */
package com.lansatra.console.memleak;

public class MemleakUtil
{

    /**
     * Given a type (descriptor) it returns the correct Java name.
     * For example [Ljava/lang/String; --> java.lang.String[]
     */
    public static String descriptorToTypeName( String aType ) {
        boolean isPrimitive = false;
        String typeName = aType;
        // Slashes become dots first, so every recursive call works on a string that is already
        // dotted.
        typeName = typeName.replace('/','.');
        if( typeName.startsWith("[")) {
            // Example: "[[Ljava/lang/String;" does not start with "[L", so it becomes
            // "[Ljava.lang.String;[]" and recurses. That call strips "[L" and the semicolon,
            // giving "java.lang.String[][]".
            if( typeName.startsWith("[L")) {
                typeName = typeName.substring( 2 ) + "[]";
                typeName = typeName.replaceAll( ";", "" );
            } else {
                typeName = typeName.substring( 1 ) + "[]";
                if( typeName.startsWith("[") ) {
                    // Example: "[[I" becomes "[I[]" and recurses, then "I[][]", and the switch
                    // below turns it into "int[][]".
                    return descriptorToTypeName( typeName );
                }
                isPrimitive = true;
            }
        } else {
            // Anything not starting with "[" is returned with only its slashes changed.
            return typeName;
        }
        if( isPrimitive ) {
            switch( typeName.charAt(0) ) {
            case 'B':
                typeName = typeName.replaceFirst( "B", "byte" );
                break;
            case 'C':
                typeName = typeName.replaceFirst( "C", "char" );
                break;
            case 'D':
                typeName = typeName.replaceFirst( "D", "double" );
                break;
            case 'F':
                typeName = typeName.replaceFirst( "F", "float" );
                break;
            case 'I':
                typeName = typeName.replaceFirst( "I", "int" );
                break;
            case 'J':
                typeName = typeName.replaceFirst( "J", "long" );
                break;
            case 'S':
                typeName = typeName.replaceFirst( "S", "short" );
                break;
            case 'Z':
                typeName = typeName.replaceFirst( "Z", "boolean" );
                break;
            default:
                // An unknown element code is reported on standard error, and the string is
                // returned with the code left in place.
                System.err.println("Error in converting" + aType + " to type name.");
                break;
            }
        }
        return typeName;
    }

}
