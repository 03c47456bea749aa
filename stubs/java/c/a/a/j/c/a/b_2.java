// Stand-in for the xLog library's FilePrinter.Builder (shrunk name).
package c.a.a.j.c.a;

public class b_2 {
    final String folder;
    c.a.a.j.c.b.d_2 nameGenerator;
    c.a.a.j.c.c.b_2 cleanStrategy;
    c.a.a.j.c.d.b_2 backupStrategy = new c.a.a.j.c.d.b_2();
    c.a.a.f.c_2 flattener = new c.a.a.f.c_2("{d yyyy-MM-dd HH:mm:ss.SSS} {l}/{t}: {m}");

    public b_2(String folder) {
        this.folder = folder;
    }

    public void a(c.a.a.j.c.b.d_2 generator) {
        nameGenerator = generator;
    }

    public void c(c.a.a.j.c.c.b_2 strategy) {
        cleanStrategy = strategy;
    }

    public void d(c.a.a.j.c.d.b_2 strategy) {
        backupStrategy = strategy;
    }

    public void f(c.a.a.f.c_2 formatter) {
        flattener = formatter;
    }

    public a b() {
        return new a(this);
    }
}
