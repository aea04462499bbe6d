// Stand-in for the task model library, which generated code is compiled against elsewhere:
// the generator only names these types in the code it writes.
package ai.grazie.model.task.id

class TaskName

interface TaskNameDescriptor
