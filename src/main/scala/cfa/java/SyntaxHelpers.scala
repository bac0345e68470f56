/*
 * Resolves classes, methods and field names from a class table, following parent links so
 * inherited members are found. getMethod looks up the class first, then searches its own methods
 * before recursing into each ancestor. getFields merges an ancestor's field names with the class's
 * own. A missing class or method raises one of the exception case classes declared here.
 */
package cfa.java

trait SyntaxHelpers extends Syntax {

    import Syntax._

    case class CPSJavaRuntimeException(msg: String)
        extends Exception(msg)

    case class CPSJavaClassNotFoundException(name: String, table: ClassTable)
        extends Exception("Class not found: " + name)

    case class CPSJavaMethodNotFoundException(name: String, className: String, table: ClassTable)
        extends Exception("Method not found: " + name + " in class: " + className)

    def getClassByTable(cn: Cname, table: ClassTable): JClass = {
        // Returns the first table entry whose name equals cn.
        table.find(jc => jc.name == cn) match {
            case Some(jc) => jc
            case None => throw CPSJavaClassNotFoundException(cn, table)
        }
    }

    /**
     * A method declared in clazz shadows any ancestor's method of the same name.
     */
    def getMethodByClass(clazz: JClass, mn: Mname, table: ClassTable): Method = {
        clazz.methods.find(m => m.name == mn) match {
            case Some(m) =>
                // Found it...
                m

            case None =>
                // Look for the parent...
                clazz.parent match {
                    // Reports the class where the search ended, which for an inherited lookup is
                    // the root ancestor rather than the class first asked for.
                    case None => throw CPSJavaMethodNotFoundException(mn, clazz.name, table)
                    case Some(parent) =>
                        val baseClass = getClassByTable(parent, table)
                        getMethodByClass(baseClass, mn, table)
                }

        }
    }

    def getMethod(cn: Cname, mn: Mname, table: ClassTable): Method = {
        val clazz = getClassByTable(cn, table)
        getMethodByClass(clazz, mn, table)
    }

    // Return the list of fields of a class, including the inherited fields
    @throws(classOf[CPSJavaClassNotFoundException])
    def getFields(cn: Cname, table: ClassTable): List[Fname] = {
        table.find(jc => jc.name == cn) match {
            case Some(clazz) => {
                // Only names are kept, and field types are dropped.
                val ownFields = clazz.fields.map({ case (t, n) => n})
                clazz.parent match {
                    // inheritance
                    case Some(parent) => (getFields(parent, table).toSet ++ ownFields.toSet).toList
                    // no inheritance
                    case None => ownFields
                }
            }
            case None => throw CPSJavaClassNotFoundException(cn, table)
        }
    }

}
