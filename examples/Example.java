/**
 * Two lists each build a head node linked to a fresh second node; add returns that second node.
 */
class Node {
  Node next;
  Node link() {
    Node n;
    n = new Node<This>();
    this.next = n;
    return n;
  }
}
class List {
  Node head;
  Node add() {
    Node n;
    Node m;
    n = new Node<This>();
    this.head = n;
    m = n.link();
    return m;
  }
}
List a;
List b;
Node x;
Node y;
a = new List<Root>();
b = new List<Root>();
x = a.add();
y = b.add();
